/*
 * Builds a Phrase one character at a time so that Latin letters, digits and the symbols @ / : .
 * use digitFont, while ideographs and every other character use font. Carriage returns are removed
 * first, so they never reach the output.
 */
package com.fenmetia.tm.data;

import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfUtil {

	public static Phrase convertFont(String string, Font font, Font digitFont) {
		Phrase ph = new Phrase();
		// Matches exactly one character from the class; each test runs on a one-character string.
		Pattern pattern = Pattern.compile("[A-Za-z0-9@/:.]");
		Matcher matcher = null;
		string = string.replaceAll("\r", "");
		
		for (char c : string.toCharArray()) {
			matcher = pattern.matcher(String.valueOf(c));
			
			// Tested first, though ideographs could never match the pattern anyway.
			if (Character.isIdeographic(c)) { //中文
				ph.add(new Phrase(String.valueOf(c), font));
			} else if (matcher.find()) { //英數和符號
				ph.add(new Phrase(String.valueOf(c), digitFont));
			} else { //其他符號
				ph.add(new Phrase(String.valueOf(c), font));
			}
		}
		return ph;
	}

}
