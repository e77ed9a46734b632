package com.fenmetia.framework.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * utility for search. Be careful with performance.
 */
public class SearchUtil {
	private static Logger _cat = LoggerFactory.getLogger(SearchUtil.class);

	/**
	 * Translate a dash between alphanumeric characters to underscore. Full
	 * width characters are converted to half width first.
	 * 
	 * @param buf
	 *            the StringBuilder which contains a string to filter
	 */
	public static void dashToUnderscore(StringBuilder buf) {
		if (buf == null)
			return;
		final int len = buf.length();
		char ch;
		int i;
		for (i = 0; i < len; i++) {
			ch = buf.charAt(i);
			if (ch >= 0xFF01 && ch <= 0xFF5E)
				buf.setCharAt(i, (char) (ch - 65248)); // full width alphabet to
														// half
		}
		ch = ' ';
		char prev;
		for (i = 0; i < len;) {
			prev = ch;
			ch = buf.charAt(i++);
			if (ch == '-' && StringUtil.isAlphanum(prev) && i < len) {
				prev = ch;
				ch = buf.charAt(i++);
				if (!StringUtil.isAlphanum(ch)) {
					--i;
					continue;
				}
				buf.setCharAt(i - 2, '_');
				while (i < len) {
					prev = ch;
					ch = buf.charAt(i++);
					if (StringUtil.isAlphanum(ch) || ch == '_')
						;
					else if (ch == '-')
						buf.setCharAt(i - 1, '_');
					else {
						break;
					}
				}
			}// if
		}// for
	}

	/**
	 * e.g., &lt;h1>Motor Starter Alfa&lt;/h1> -> Motor Starter Alfa, with each
	 * tag replaced by a space
	 * 
	 * @param s
	 *            one string
	 * @return the string without HTML tags
	 */
	public static String removeHTMLTags(String s) {
		if (s == null)
			return "";

		final int len = s.length();
		final StringBuilder buf = new StringBuilder(len);
		char ch;
		boolean copy = true;
		if (_cat.isDebugEnabled())
			_cat.debug("removeHTMLTag before: " + s);
		for (int i = 0; i < len; i++) {
			ch = s.charAt(i);
			if (ch >= 0xFF01 && ch <= 0xFF5E)
				ch = (char) (ch - 65248); // full width to half
			if (copy) {
				if (ch == '<')
					copy = false;
				else
					buf.append(ch);
			} else {
				if (ch == '>') {
					copy = true;
					buf.append(' ');
				}
			}
		}
		if (_cat.isDebugEnabled())
			_cat.debug("removeHTMLTag after: " + buf.toString());

		return buf.toString();
	}

	/**
	 * e.g., mirrorSite -> mirrorSite, X-ABC -> X_ABC
	 * 
	 * @param s
	 *            a string to filter
	 * @return the string with dash -> underscore
	 */
	public static String dashToUnderscore(String s) {
		if (s == null)
			return "";
		final StringBuilder buf = new StringBuilder(s);
		dashToUnderscore(buf);
		return buf.toString();
	}

	/**
	 * Basic Latin and full width characters are kept. Runs of other letters
	 * longer than two are split into overlapping pairs, each prefixed with '+',
	 * inside parentheses; other characters are dropped. Dashes are then
	 * translated by {@link #dashToUnderscore(StringBuilder)}.
	 * 
	 * @param str
	 *            string
	 * @return string with wildcards for search
	 */
	public static String preprocessQuery(String str) {
		if (str == null)
			return "";
		final StringBuilder buf = new StringBuilder();
		Character.UnicodeBlock ub;
		char ch;
		int i, j;
		final int len = str.length();
		for (i = 0; i < len; i++) {
			ch = str.charAt(i);
			ub = Character.UnicodeBlock.of(ch);
			if (ub == Character.UnicodeBlock.BASIC_LATIN || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				buf.append(ch);

			else if (Character.isLetter(ch)) {
				for (j = i++; i < len; i++) {
					ch = str.charAt(i);
					ub = Character.UnicodeBlock.of(ch);
					if (ub != Character.UnicodeBlock.BASIC_LATIN && ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
							&& Character.isLetter(ch))
						;
					else
						break;
				}
				i--; // i points to the last position of the substring
				if (i - j < 2) {
					buf.append(str.charAt(j));
					if (i != j)
						buf.append(str.charAt(i));
				} else { // more than 2 chars
					buf.append('(');
					for (int k = j; k < i; k++)
						buf.append('+').append(str.charAt(k)).append(str.charAt(k + 1)).append(' ');
					buf.append(')');
				}
			}
		}// for
		dashToUnderscore(buf);
		return buf.toString();
	}

}// class
