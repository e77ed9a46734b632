/*
 * Builds SQL fragments as plain strings (IN lists, date-range conditions, day-bound timestamps)
 * and wraps connection close and rollback so that SQL errors are only logged. Most fragments begin
 * with " AND " or a caller prefix so they can be appended to an existing WHERE clause.
 * genPreciseStartDateTime and genPreciseEndDateTime pass their text to genDBTimeStamp, which this
 * abstract class leaves to subclasses, while getDBTimeStamp returns its input unchanged.
 */
package com.fenmetia.tm.db;

import com.fenmetia.framework.common.CtuDate;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for SQL.
 */
public abstract class DBUtilBase implements DBUtil
{	
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Returns "" for a null or empty collection. Otherwise each element's toString is appended as
	 * is, e.g. [1, 2] gives "IN (1,2)", or "IN ('1','2')" with quotes.
	 */
	public String genInClause(Collection<?> list, boolean addSingleQuote)
	{
		if (list == null || list.isEmpty())
		{
			return "";
		}

		StringBuilder result = new StringBuilder();
		result.append(addSingleQuote ? "IN ('" : "IN (");
		Iterator<?> it = list.iterator();
		while (it.hasNext())
		{
			result.append(it.next().toString());
			if (it.hasNext())
			{
				result.append(addSingleQuote ? "','" : ",");
			}
			else
			{
				result.append(addSingleQuote ? "')" : ")");
			}
		}
		return result.toString();
	}
	
	@Override
	public void closeQuietly(Connection conn)
	{
		// A null connection is a no-op, and an SQLException is logged at debug level and not
		// rethrown; rollbackQuietly below works the same way.
		if (conn == null)
		{
			return;
		}
		try
		{
			conn.close();
		}
		catch (SQLException ignoreMe)
		{
			logger.debug("Unexpected exception on closing Connection",
					ignoreMe);
		}
	}
	
	@Override
	public void rollbackQuietly(Connection conn)
	{
		if (conn == null)
		{
			return;
		}
		try
		{
			conn.rollback();
		}
		catch (SQLException ignoreMe)
		{
			logger.debug("Unexpected exception on rolling Connection back",
					ignoreMe);
		}
	}


	@Override
	public String genDateStartToEndCondition(String dbDateFiled,
			CtuDate fromDate, CtuDate toDate)
	{
		StringBuilder extraWhere = new StringBuilder();
		// Both bounds empty gives "". Each non-empty bound adds its own condition with the
		// YYYYMMDD value written without quotes.
		if (fromDate.isEmpty() && toDate.isEmpty())
		{
			return extraWhere.toString();
		}
		if (!fromDate.isEmpty())
		{
			extraWhere.append(" AND ");
			extraWhere.append(dbDateFiled);
			extraWhere.append(" >= ");
			extraWhere.append(fromDate.getYYYYMMDD());
		}

		if (!toDate.isEmpty())
		{
			extraWhere.append(" AND ");
			extraWhere.append(dbDateFiled);
			extraWhere.append(" <= ");
			extraWhere.append(toDate.getYYYYMMDD());
		}

		return extraWhere.toString();
	}
	
	@Override
	public String genDateTimeStartToEndCondition(String dbDateFiled,
			Timestamp fromDateTime, Timestamp toDateTime)
	{
		StringBuilder extraWhere = new StringBuilder();
		if (fromDateTime == null && toDateTime == null)
		{
			return extraWhere.toString();
		}
		// Bounds are written in Timestamp.toString form inside single quotes. A null bound is left
		// out, so one non-null bound gives a one-sided range.
		if (fromDateTime != null)
		{
			extraWhere.append(" AND ");
			extraWhere.append(dbDateFiled);
			extraWhere.append(" >= '");
			extraWhere.append(fromDateTime);
			extraWhere.append("'");
		}

		if (toDateTime != null)
		{
			extraWhere.append(" AND ");
			extraWhere.append(dbDateFiled);
			extraWhere.append(" <= '");
			extraWhere.append(toDateTime);
			extraWhere.append("'");
		}

		return extraWhere.toString();
	}

	@Override
	public String genPreciseStartDateTime(CtuDate date)
	{
		String time = date.toString() + " 00:00:00";
		return genDBTimeStamp(time);
	}

	@Override
	public String genPreciseEndDateTime(CtuDate date)
	{
		String time = date.toString() + " 23:59:59";
		return genDBTimeStamp(time);
	}
	
	@Override
	public String getDBTimeStamp(String timerString, String versionPlatformString)
	{
		// The second argument is ignored.
		return timerString;
	}
	
	public String  generateStartDate(String day) 
	{
		// parseInt throws NumberFormatException for non-numeric input, and a negative count moves
		// forward in time. E.g. "3" gives midnight three days before the current day, in the
		// system default time zone.
		int days = Integer.parseInt(day);
		LocalDateTime startDateTime = LocalDateTime.now().minusDays(days).truncatedTo(ChronoUnit.DAYS);	
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String startDateTimeString = startDateTime.format(formatter);
        return startDateTimeString;
	}
	
	public String  generateEndDate(String day) 
	{
		int days = Integer.parseInt(day);
		// Only hour, minute and second are set, and the pattern drops any leftover fraction. E.g.
		// "2" gives 23:59:59 two days after the current day.
		LocalDateTime endDateTime = LocalDateTime.now().plusDays(days)
				.withHour(23).withMinute(59).withSecond(59);
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		String endDateTimeString = endDateTime.format(formatter);
        return endDateTimeString;
	}
	
	
	/**
	 * Values are split into IN lists of at most 1000 entries joined by OR.
	 */
	public String  generateInClauseForIntegerList(List<Integer> inputList , String columnName , String prefix) 
	{
		if(inputList == null || inputList.isEmpty())
			return "";
		
		StringBuilder sb = new StringBuilder();
	    // Fewer than 1000 values go into one IN list. E.g. [1,2,3] with column KEY and prefix P
	    // gives "PAND (KEY IN (1,2,3)) \n", with the prefix joined directly to AND.
	    if( inputList.size()< 1000)
	    {    	
	        sb.append(prefix).append("AND (").append(columnName).append(" IN (");
	        for (int i = 0; i < inputList.size(); i++) 
	        {
	            sb.append(inputList.get(i));
	            if (i < inputList.size() - 1) 
	            {
	                sb.append(",");
	            }
	        }
	        sb.append(")");
	    }
	    else
	    {
	    	sb.append(prefix).append("AND (").append(columnName).append(" IN (");
	    	for (int i = 0; i < inputList.size(); i++) 
	        {
	    		// At every 1000th index the trailing comma is removed, the list is closed and a
	    		// new "OR column IN (" list starts. So 2500 values give lists of 1000, 1000 and
	    		// 500, and exactly 1000 values still give a single list.
	    		if( i%1000 == 0 && i>0)
	    		{
	    			sb.deleteCharAt(sb.length() - 1);
	    			sb.append(") \n");
	    			sb.append(prefix).append("OR ").append(columnName).append(" IN (")
	    				.append(inputList.get(i)).append(",");  		
	    		}
	    		else
	    		{
	    			sb.append(inputList.get(i)).append(",");
	    		}  		
				
			}  
	    	// Removes the comma left after the final value before closing the last list.
	    	sb.deleteCharAt(sb.length() - 1);
	    	sb.append(")");
	    }
	    // Closes the bracket opened by "AND (", which groups the OR-joined lists into one
	    // condition.
	    sb.append(") \n");
		return sb.toString();
	}
	
	
	/**
	 * Values are split into IN lists of at most 1000 entries joined by OR.
	 */
    public String  generateInClauseForIntegerArray(int[] inputArray , String columnName , String prefix) 
    {
	    if (inputArray == null ||  inputArray.length == 0)
	    	return "";
	    
	    StringBuilder sb = new StringBuilder();
	    // Same layout as generateInClauseForIntegerList, with the same split into lists of 1000
	    // values.
	    if( inputArray.length < 1000)
	    {    	
	        sb.append(prefix).append("AND (").append(columnName).append(" IN (");
	        for (int i = 0; i < inputArray.length; i++) 
	        {
	            sb.append(inputArray[i]);
	            if (i < inputArray.length - 1) 
	            {
	                sb.append(",");
	            }
	        }
	        sb.append(")");
	    }
	    else
	    {
	    	sb.append(prefix).append("AND (").append(columnName).append(" IN (");
	    	for (int i = 0; i < inputArray.length; i++) 
	        {
	    		if( i%1000 == 0 && i>0)
	    		{
	    			sb.deleteCharAt(sb.length() - 1);
	    			sb.append(") \n");
	    			sb.append(prefix).append("OR ").append(columnName).append(" IN (")
	    				.append(inputArray[i]).append(",");  		
	    		}
	    		else
	    		{
	    			sb.append(inputArray[i]).append(",");
	    		}  		
				
			}  
	    	sb.deleteCharAt(sb.length() - 1);
	    	sb.append(")");
	    }
	    sb.append(") \n");
		return sb.toString();
	}
	
}
