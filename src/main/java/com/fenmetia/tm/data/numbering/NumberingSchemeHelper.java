/*
 * Converts numbering patterns between text and field lists. A pattern is a list of tab-separated
 * tokens, each either literal text or a ${X:value} placeholder, where X is S (serial width), D
 * (date pattern), R (ROC date pattern) or P (project id). parse turns text into fields and
 * toPattern turns fields back into text, while PatternBuilder collects fields and renders them
 * through toPattern. NumberingGenerator switches on the TYPE_ constants.
 */
package com.fenmetia.tm.data.numbering;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NumberingSchemeHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(NumberingSchemeHelper.class);

	public static final int TYPE_STRING = 0;
	public static final int TYPE_SERIAL_NO = 1;
	public static final int TYPE_DATE = 2;
	public static final int TYPE_PROJECT_ID = 3;
	public static final int TYPE_DATE_ROC = 4;
	private static final char CHAR_SERIAL_NO = 'S';
	private static final char CHAR_DATE = 'D';
	private static final char CHAR_PROJECT_ID = 'P';
	private static final char CHAR_DATE_ROC = 'R';
	private static final String FIELD_DELIMITER = "\t";

	/**
	 * S--Serial No : 숫자, digit만큼 자리수 만듬. 
	 * D--Date --날자기호 (yyyy,yy--년, M--월, d--날자)
	 * R--ROC Date
	 * P--ProjectID
	 * @param pattern
	 * @return
	 */
	public static List<NumberingField> parse(String pattern) {
		// String.split drops trailing empty strings, so tabs at the end of a pattern are lost. An
		// empty pattern yields one empty literal field.
		String[] tokens = pattern.split(FIELD_DELIMITER);

		List<NumberingField> fields = new ArrayList<>(tokens.length);
		// Group 1 is the type text before any colon or dot, and group 2 is everything after the
		// optional colon. For example, "${S:2}" gives S and 2, and "${P}" gives P and an empty
		// value.
		Pattern p = Pattern.compile("\\$\\{([^:.]+)?:?(.*)\\}");
		for (String token : tokens) {
			// 숫자가 들어갈경우에는 기본적으로 {S:2} 표기법(파싱을 한다.)으로 사용한다. 
			Matcher m = p.matcher(token);
			if (m.matches()) { 
				LOGGER.debug("numbering pattern field matched. type={} value={}", m.group(1), m.group(2));
				// Only the first character decides the type, so "${Date:yyyy}" is read as a date
				// field with the pattern yyyy.
				char type = m.group(1).charAt(0);
				switch (type) {
				case CHAR_DATE:
					fields.add(new NumberingField(TYPE_DATE, m.group(2)));
					break;
				case CHAR_DATE_ROC:
					fields.add(new NumberingField(TYPE_DATE_ROC, m.group(2)));
					break;
				case CHAR_PROJECT_ID:
					// The project-id field keeps no value, and anything after its colon is
					// dropped.
					fields.add(new NumberingField(TYPE_PROJECT_ID, null));
					break;
				case CHAR_SERIAL_NO:
					fields.add(new NumberingField(TYPE_SERIAL_NO, m.group(2)));
					break;
				default:
					// An unknown type letter fails the whole parse instead of becoming literal
					// text.
					throw new IllegalArgumentException("Invalid sn generator pattern: " + token);
				}
			} else {
				// A token that is not entirely one ${...} placeholder, such as "a${S:2}", stays
				// literal text.
				fields.add(new NumberingField(TYPE_STRING, token));
			}
		}
		return fields;
	}

	/**
	 * 예 : prefix	${D:yyyyMMdd}	aaa	${S:2}
	 * @param fields
	 */
	public static String toPattern(List<NumberingField> fields) {
		StringBuilder sb = new StringBuilder();
		for (NumberingField f : fields) {
			// Tabs go between fields and not before the first one: literal "prefix" followed by
			// serial "2" becomes "prefix\t${S:2}".
			if (sb.length() != 0) {
				sb.append(FIELD_DELIMITER);
			} 
			switch (f.getType()) {
			case TYPE_STRING:
				sb.append(f.getValue());
				break;
			case TYPE_SERIAL_NO:
				sb.append("${").append(CHAR_SERIAL_NO).append(":").append(f.getValue()).append("}");
				break;
			case TYPE_DATE:
				sb.append("${").append(CHAR_DATE).append(":").append(f.getValue()).append("}");
				break;
			case TYPE_DATE_ROC:
				sb.append("${").append(CHAR_DATE_ROC).append(":").append(f.getValue()).append("}");
				break;
			case TYPE_PROJECT_ID:
				sb.append("${").append(CHAR_PROJECT_ID).append("}");
				break;
			}
		}
		return sb.toString();
	}

	public static class PatternBuilder {

		ArrayList<NumberingField> fields;

		public PatternBuilder() {
			this.fields = new ArrayList<>();
		}

		/**
		 * The type is expected to be one of the TYPE_ constants. Other values are kept, but
		 * toPattern writes nothing for them.
		 */
		public PatternBuilder add(int type, String value) {
			fields.add(new NumberingSchemeHelper.NumberingField(type, value));
			return this;
		}

		public String build() {
			return toPattern(fields);
		}
	}

	/**
	 * The meaning of the value depends on the type: literal text, a date pattern, a serial width
	 * in digits, or null for a project id.
	 */
	public static class NumberingField {
		int type;
		String value;

		public NumberingField(int type, String value) {
			this.type = type;
			this.value = value;
		}

		public int getType() {
			return type;
		}

		public String getValue() {
			return value;
		}
	}

}
