/*
 * Builds PostgreSQL SQL fragments for substring and comma-list searches and timestamp literals,
 * and reformats timestamp strings in GMT. Search text is escaped with
 * escapeSpecialCharacters4LikeCondition and inlined between '%...%'. No ESCAPE clause is written,
 * so PostgreSQL's default backslash escape applies.
 */
package com.fenmetia.tm.db.postgresql;

import com.fenmetia.tm.db.DBUtilBase;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PQDBUtil extends DBUtilBase {

	public PQDBUtil() {
	}

	@Override
	public String genLIKECondition(String fieldName, String contain) {
		StringBuilder clause = new StringBuilder();
		// ILIKE makes this match case-insensitive, while the comma-list builder below uses plain
		// LIKE and so is case-sensitive.
		clause.append(" ").append(fieldName).append(" ILIKE '%");
		clause.append(escapeSpecialCharacters4LikeCondition(contain));
		clause.append("%' \n");

		return clause.toString();
	}

	@Override
	public String genSelectionLIKECondition(String fieldName, String contain) {
		StringBuilder clause = new StringBuilder();
		// Commas on both sides of the value let a search text written as ,x, match the first and
		// last list elements too.
		clause.append(" ").append("CONCAT(',', ").append(fieldName).append(", ',')").append(" LIKE '%");
		clause.append(escapeSpecialCharacters4LikeCondition(contain));
		clause.append("%' \n");

		return clause.toString();
	}

	@Override
	public String genDBTimeStamp(String formattedDate) {
		return String.format("'%s'", formattedDate);
	}

	/**
	 * escape characters = \ '
	 */
	@Override
	public String escapeSpecialCharacters4LikeCondition(String value) {
		StringBuilder ret = new StringBuilder();
		char c;

		for (int i = 0; i < value.length(); i++) {
			c = value.charAt(i);
			if ('\\' == c) {
				ret.append('\\');
			} else if ('\'' == c) {
				ret.append('\'');
			}
			ret.append(c);
		}
		return ret.toString();
	}

	@Override
	public String escapeSpecialCharacters4NonlikeCondition(String value) {
		StringBuilder ret = new StringBuilder();
		char c;

		for (int i = 0; i < value.length(); i++) {
			c = value.charAt(i);
			switch (c) {
			case '\\':
				// Backslash becomes four backslashes, _ and % get two leading backslashes, and a
				// single quote falls through to default so it is written twice.
				ret.append("\\\\\\\\");
				break;
			case '_':
				ret.append("\\\\_");
				break;
			case '%':
				ret.append("\\\\%");
				break;
			case '\'':
				ret.append('\'');
			default:
				ret.append(c);
			}
		}
		return ret.toString();
	}

	@Override
	public String getDBTimeStamp(String parseString, String formatDateString) {
		// Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException otherwise; the value is read in the JVM's default zone and
		// printed in GMT, so with a default zone two hours ahead of GMT the input 10:00:00 formats
		// as 08:00:00.
		java.sql.Timestamp ts = Timestamp.valueOf(parseString);
		SimpleDateFormat df = new SimpleDateFormat(formatDateString);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));

		return df.format(new Date(ts.getTime()));
	}
}
