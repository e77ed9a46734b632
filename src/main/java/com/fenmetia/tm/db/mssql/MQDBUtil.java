/*
 * Builds SQL Server fragments for substring searches, comma-list membership tests and timestamp
 * literals, writing the user text straight into the SQL after escaping it. Both LIKE builders pass
 * the search text through escapeSpecialCharacters4LikeCondition before wrapping it in '%...%'.
 * That step doubles backslashes and quotes, while % and _ in the text still act as wildcards.
 */
package com.fenmetia.tm.db.mssql;

import com.fenmetia.tm.db.DBUtilBase;

public class MQDBUtil extends DBUtilBase {
	public MQDBUtil() {
	}

	@Override
	public String genLIKECondition(String fieldName, String contain) {
		StringBuilder clause = new StringBuilder();
		// Casting to NVARCHAR(512) gives LIKE a text value even when the column is not
		// character-typed, and the {escape '\'} suffix is the JDBC escape syntax that makes
		// backslash the LIKE escape character.
		clause.append(" CAST(").append(fieldName).append(" as NVARCHAR(512))").append(" LIKE '%");
		clause.append(escapeSpecialCharacters4LikeCondition(contain));
		clause.append("%' {escape '\\'} \n");

		return clause.toString();
	}

	@Override
	public String genSelectionLIKECondition(String fieldName, String contain) {
		StringBuilder clause = new StringBuilder();
		// Wrapping the value in commas lets a search text written as ,b, match the first and last
		// list elements as well as middle ones; for a column value a,b the test is ',a,b,' LIKE
		// '%,b,%'.
		clause.append(" ").append("CONCAT(',', ").append(" CAST(").append(fieldName).append(" as NVARCHAR(512))");
		// Appending extra comma after the field value
		clause.append(", ',')").append(" LIKE '%");
		clause.append(escapeSpecialCharacters4LikeCondition(contain));
		clause.append("%' {escape '\\'} \n");

		return clause.toString();
	}

	@Override
	public String genDBTimeStamp(String formattedDate) {
		// The formatted date is only quoted, with no conversion function around it.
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
			// Backslash is doubled because it is the escape character named in the LIKE clauses,
			// and a single quote is doubled so it stays inside the string literal; for it's\ the
			// result is it''s\\.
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
			// A backslash becomes four backslashes, _ and % each get two backslashes in front, and
			// a single quote falls through to the default case so it is written twice; for 5%_o'k
			// the result is 5\\%\\_o''k.
			switch (c) {
			case '\\':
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
}
