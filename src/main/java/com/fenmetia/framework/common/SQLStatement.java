package com.fenmetia.framework.common;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wrapper for SQL statement.
 */
public class SQLStatement {

	private static final Logger _cat = LoggerFactory.getLogger(SQLStatement.class);

	private final static Object emptyValue = new Object(); // unique only by
															// reference

	// the template of the sql string
	// e.g.: return a dataset array, plus the total number in the
// following SQL
	//
	// select * from (select rownum VCDOWNLOADLOG_orderBy_row, /* */ * from (
	// select * from vcdownloadlog where recordDate > :satisfied
	// order by :orderBy
// ));
	// where VCDOWNLOADLOG_orderBy_row >= :from and :to >=
	// VCDOWNLOADLOG_orderBy_row
	// SELECT count(*) from vcdownloadlog
	// where recordDate > :satisfied;
	private final String[] templateStrings;

	// the paramters which are quoted with ':' in the sql
	private final String[] inStrings;

	// the values of the parameters
	private final HashMap<String, Object> names;

	// internal string buffer
	private final StringBuilder sbuf = new StringBuilder();

	/**
	 * Lazily created date formatter
	 */
	private SimpleDateFormat tl_df = null;

	/**
	 * Lazily created timestamp formatter
	 */
	protected SimpleDateFormat tl_tsdf = null;

	/**
	 * This constructor parses the sql string and then the values of the parameters
	 * could be updated and set.
	 * 
	 * @param sql
	 *            a sql template with parameters quoted in ":"
	 */
	public SQLStatement(String sql) {
		Vector<String> v = new Vector<String>();
		Vector<String> v1 = new Vector<String>();
		names = new HashMap<String, Object>();
		boolean inQuotes = false;
		int lastParamEnd = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'')
				inQuotes = !inQuotes;
			if (c == ':' && !inQuotes) {
				int j;
				for (j = i + 1; j < sql.length(); j++) {
					char c1 = sql.charAt(j);
					if (!Character.isUnicodeIdentifierPart(c1))
						break;
				}
				if (j > i + 1) {
					String name = sql.substring(i + 1, j);
					v.addElement(sql.substring(lastParamEnd, i));
					v1.addElement(name);
					names.put(name, emptyValue);
					lastParamEnd = j;
					i = j - 1;
				}
			}
		}
		v.addElement(sql.substring(lastParamEnd));
		templateStrings = v.toArray(new String[0]);
		inStrings = v1.toArray(new String[0]);
	}

	/**
	 * the string value will be quoted in '' and escaped when necessary
	 * 
	 * @param name
	 *            parameter name
	 * @param x
	 *            string value
	 */
	public void setString(String name, String x) {
		if (x == null)
			set(name, null);
		else {
			sbuf.setLength(0);
			sbuf.append('\'');
			for (int i = 0; i < x.length(); i++) {
				char c = x.charAt(i);
				if (c == '\\')
					sbuf.append('\\');
				else if (c == '\'')
					sbuf.append('\'');
				sbuf.append(c);
			}
			sbuf.append('\'');
			set(name, sbuf.toString());
		}
	}

	/**
	 * the string as it is, nothing would be escaped
	 * 
	 * @param name
	 *            parameter name
	 * @param x
	 *            string value
	 */
	public void setLiteral(String name, String x) {
		set(name, x == null ? "" : x);
	}

	/**
	 * @param name
	 *            parameter name
	 */
	public void setNull(String name) {
		set(name, "null");
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setBoolean(String name, boolean x) {
		set(name, x ? "'t'" : "'f'");
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setByte(String name, byte x) {
		set(name, Integer.toString(x));
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setShort(String name, short x) {
		set(name, Integer.toString(x));
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setInt(String name, int x) {
		set(name, Integer.toString(x));
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setLong(String name, long x) {
		set(name, Long.toString(x));
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setFloat(String name, float x) {
		set(name, Float.toString(x));
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setDouble(String name, double x) {
		set(name, Double.toString(x));
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setBigDecimal(String name, BigDecimal x) {
		set(name, x.toString());
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setDate(String name, java.sql.Date x) {
		if (null == x)
			setNull(name);
		else {
			if (tl_df == null)
				tl_df = new SimpleDateFormat("''yyyy-MM-dd''");
			set(name, tl_df.format(x));
		}
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setTime(String name, java.sql.Time x) {
		if (null == x)
			setNull(name);
		else {
			set(name, "'" + x + "'");
		}
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setTimestamp(String name, java.sql.Timestamp x) {
		if (null == x)
			setNull(name);
		else {
			if (tl_tsdf == null) {
				tl_tsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
				tl_tsdf.setTimeZone(TimeZone.getDefault());
			}
			sbuf.setLength(0);
			sbuf.append("'").append(tl_tsdf.format(x)).append("'");
			if (_cat.isDebugEnabled())
				_cat.debug("set timestamp as " + sbuf);
			set(name, sbuf.toString());
		}
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value, which will be printed as it is
	 */
	public void setParameter(String name, Literal x) {
		setLiteral(name, x == null ? null : x.toString());
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, boolean x) {
		setBoolean(name, x);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, byte x) {
		setByte(name, x);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, short x) {
		setShort(name, x);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, int x) {
		setInt(name, x);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, long x) {
		setLong(name, x);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, float x) {
		setFloat(name, x);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, double x) {
		setDouble(name, x);
	}

	/**
	 * @param name
	 *            parameter name
	 * @param x
	 *            parameter value
	 */
	public void setParameter(String name, Object x) {
		if (x == null)
			setNull(name);
		else if (x instanceof String)
			setString(name, (String) x);
		else if (x instanceof java.math.BigDecimal)
			setBigDecimal(name, (java.math.BigDecimal) x);
		else if (x instanceof Short)
			setShort(name, ((Short) x).shortValue());
		else if (x instanceof Integer)
			setInt(name, ((Integer) x).intValue());
		else if (x instanceof Long)
			setLong(name, ((Long) x).longValue());
		else if (x instanceof Float)
			setFloat(name, ((Float) x).floatValue());
		else if (x instanceof Double)
			setDouble(name, ((Double) x).doubleValue());
		else if (x instanceof Date)
			setDate(name, (Date) x);
		else if (x instanceof Time)
			setTime(name, (Time) x);
		else if (x instanceof Timestamp)
			setTimestamp(name, (Timestamp) x);
		else if (x instanceof Boolean)
			setBoolean(name, ((Boolean) x).booleanValue());
		else if (x instanceof Literal)
			setLiteral(name, x.toString());
		else {
			_cat.warn("unknown type of parameter {}, convert to 'String'", name);
			setString(name, x.toString());
		}
	}

	/**
	 * Clear all parameters (reset to "unset" state)
	 */
	public void clearParameter() {
		for (int i = 0; i < inStrings.length; i++)
			names.put(inStrings[i], emptyValue);
	}

	/**
	 * @return the SQL string with parameters applied
	 */
	public String genSQLString() throws SQLException {
		sbuf.setLength(0);
		int i = 0;
		for (i = 0; i < inStrings.length; i++) {
			String name = inStrings[i];
			Object value = names.get(name);
			sbuf.append(templateStrings[i]);
			if (value == null) {
				sbuf.append("null");
			} else if (value == emptyValue) {
				_cat.warn("parameter " + name + " has undefined value");
				throw new SQLException("parameter " + name + " has undefined value");
			} else
				sbuf.append((String) value);
		}
		sbuf.append(templateStrings[i]);
		return sbuf.toString();
	}

	void set(String name, String value) {
		if (names.containsKey(name))
			names.put(name, value);
	}
}
