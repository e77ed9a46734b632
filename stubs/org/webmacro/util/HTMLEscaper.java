// Stand-in for the WebMacro template engine (org.webmacro.util.HTMLEscaper), written from its callers.
package org.webmacro.util;

public class HTMLEscaper {

	/** The text with the characters that HTML gives a meaning (&lt; &gt; &amp; " ') as entities. */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
