/*
 * Turns user-typed selection lists from a form into a single comma-delimited string that begins
 * with a comma, together with the position of the one entry marked as default with a leading '*'.
 * parseSelection reads one text field. parseTwoTierSelections reads numbered pairs of fields, each
 * a level-1 value with its own level-2 list, and joins each pair as "level1:a;b;,". Both record
 * errors on the ValidationException and mark the form label.
 */
package com.fenmetia.tm.server.column;

import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.StringTokenizer;

public class SelectionColumn {

	public static class SelectionsParseResult {

		private String rawSelections;
		private int defaultIndex;

		private SelectionsParseResult(String rawSelections, int defaultIndex) {

			this.rawSelections = rawSelections;
			this.defaultIndex = defaultIndex;
		}

		public int getDefaultIndex() {

			return defaultIndex;
		}

		public String getRawSelections() {

			return rawSelections;
		}
	}

	/**
	 * Tokens are split on CR, LF and comma, trimmed, and de-duplicated in first-seen order. For
	 * example, "a\n*b, a,c" gives bucket [a, *b, c], result ",a,b,c," and default index 1. It
	 * returns null on a second '*' entry or on a '*' left inside a token.
	 */
	public static SelectionsParseResult parseSelection(FormSetting fs, String field, ValidationException ve) {

		String values = fs.getValue(field);
		List<String> bucket = Lists.newArrayList();
		StringBuilder buf = new StringBuilder(values.length());

		// The leading comma means every stored entry is enclosed by commas.
		buf.append(",");

		int defaultSelectionIndex = -1;

		// Create temp array to check for duplicates, if we got any, skip them.
		StringTokenizer tokens = new StringTokenizer(values, "\r\n,");

		while(tokens.hasMoreElements()) {

			String token = tokens.nextToken().trim();

			if(!bucket.contains(token)) {

				bucket.add(token);
			}
		}

		int i = 0;
		for(String token : bucket) {

			if(token.startsWith("*")) {

				if(defaultSelectionIndex != -1) {

					fs.markLabel(field);
					ve.addMessage(field, "msg.validation.too_many_default_selections");

					return null;
				}

				// Remove the * character
				token = token.substring(1).trim();

				// WOOPS, This selection is originally blank
				if(token.length() == 0) {

					// A lone "*" is dropped without claiming the default, so a later '*' entry can
					// still become the default.
					continue;
				}

				defaultSelectionIndex = i;
			}

			if(token.length() == 0) {

				continue;
			}

			// invalid characters.
			if((token.indexOf('*') >= 0) || (token.indexOf(',') >= 0)) {

				fs.markLabel(field);
				ve.addMessage(field, "msg.validation.uda_selections_invalid_char");

				return null;
			}

			// we are good to go
			buf.append(token).append(',');
			// i counts only appended entries, so the default index is a position in the output
			// list, not in bucket.
			++i;
		}

		return new SelectionsParseResult(buf.toString(), defaultSelectionIndex);
	}

	/**
	 * Reads rows selField1_1 through selField1_count, with their selField2_ partners. One counter
	 * i numbers level-1 and level-2 entries together. Errors are recorded but parsing continues.
	 * For example, "Fruit" with "Apple\n*Pear" gives ",Fruit:Apple;Pear;," and default index 2.
	 */
	public static SelectionsParseResult parseTwoTierSelections(FormSetting fs, String selField1, String selField2, ValidationException ve, int count) {

		StringBuilder selBuffer = new StringBuilder();

		selBuffer.append(",");

		int defaultSelectionIndex = -1;

		final String sdaSelectionName = "sda_selections";

		int i = 0;

		// idx => selField1_(idx+1), selField2_(idx+1)
		for(int idx = 0; idx < count; idx++) {

			String field1Name 	= String.format("%s_%d", selField1, (idx + 1));
			String field2Name 	= String.format("%s_%d", selField2, (idx + 1));

			String field1Value = fs.getValue(field1Name);
			String field2Value = fs.getValue(field2Name);

			if((field2Value.trim().length() == 0) && (field1Value.trim().length() == 0)) {

				continue;
			}

			// A level-2 list without its level-1 value is an error, and that row adds nothing.
			if(field2Value.trim().length() > 0 && (field1Value.trim().length() == 0)) {

				fs.markLabel(sdaSelectionName);
				ve.addMessage(sdaSelectionName, "msg.validation.2_tiers_selection_level_1");
			}
			else {

				// A level-1 value with no children is stored bare as "name,". Its empty child
				// buffer then skips the append further down.
				if(field1Value.trim().length() > 0 && (field2Value.trim().length() == 0)) {

					// Attach the level1 to the buffer
					// ex 'Apple', 'Orange', etc.
					selBuffer.append(String.format("%s,", field1Value));
				}

				if(field1Value.startsWith("*")) {

					if(defaultSelectionIndex != -1) {

						fs.markLabel(sdaSelectionName);
						ve.addMessage(sdaSelectionName, "msg.validation.too_many_default_selections");
					}
					else {

						defaultSelectionIndex = i;
					}
				}

				// The level-1 entry takes a position before its children are numbered.
				++i;

				List<String> bucket = Lists.newArrayList();

				StringBuilder buf = new StringBuilder(field2Value.length());

				// Create temp array to check for duplicates, if we got any, skip them.
				StringTokenizer tokens = new StringTokenizer(field2Value, "\r\n,");

				while(tokens.hasMoreElements()) {

					String token = tokens.nextToken().trim();

					if(!bucket.contains(token)) {

						bucket.add(token);
					}
				}

				// Parse selections , as is
				for(String token : bucket) {

					if(token.startsWith("*")) {

						if(defaultSelectionIndex != -1) {

							fs.markLabel(sdaSelectionName);
							ve.addMessage(sdaSelectionName, "msg.validation.too_many_default_selections");
						}

						token = token.substring(1).trim();

						if(token.length() == 0) {

							continue;
						}

						if(defaultSelectionIndex == -1) {

							defaultSelectionIndex = i;
						}
					}

					if(token.length() == 0) {

						continue;
					}

					// invalid characters.
					if(token.indexOf('*') >= 0 || token.indexOf(',') >= 0 || token.indexOf(';') >= 0) {

						fs.markLabel(sdaSelectionName);
						ve.addMessage(sdaSelectionName, "msg.validation.uda_selections_invalid_char");
					}

					// Children are separated by ';' because ',' already separates rows.
					buf.append(token).append(';');

					++i;
				}

				String selections = buf.toString().trim();

				if(selections.length() != 0) {

					selBuffer.append(String.format("%s:%s,", field1Value, selections));
				}
			}
		}

		return new SelectionsParseResult(selBuffer.toString(), defaultSelectionIndex);
	}

}
