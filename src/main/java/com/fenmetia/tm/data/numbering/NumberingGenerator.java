/*
 * Builds document numbers from a tab-separated pattern. NumberingSchemeHelper parses the pattern
 * into fields once, and generate concatenates each field's output in order with no separator:
 * literal text, the current date, a zero-padded serial number or a project id. Serial numbers and
 * project ids come from a VarGenerator, so the caller decides where they come from.
 */
package com.fenmetia.tm.data.numbering;

import com.fenmetia.tm.data.NumberingScheme;

import java.time.LocalDateTime;
import java.time.chrono.MinguoDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

public class NumberingGenerator {

	/**
	 * Supplies serial numbers and project ids. getProjId throws UnsupportedOperationException
	 * unless a subclass overrides it, so any pattern with a project-id field needs a generator
	 * that does.
	 */
	public static abstract class VarGenerator {

		public abstract long nextNumbering();

		public CharSequence getProjId() {
			throw new UnsupportedOperationException();
		}
	}

	private String pattern;
	private List<NumberingSchemeHelper.NumberingField> fields;
	private int schemeKey;
	private NumberingGenerator.VarGenerator generator; // generator for serial no and project id

	public NumberingGenerator(NumberingScheme scheme) {
		schemeKey = scheme.getSchemeKey();
		pattern = scheme.getSchemePattern();
		// The serial is the scheme's last stored number, read on each call and not advanced here.
		// The project id is the literal placeholder "{P}".
		generator = new VarGenerator() {
			@Override
			public long nextNumbering() {
				return scheme.getSnLast();
			}

			@Override
			public CharSequence getProjId() {
				return "{P}";
			}
		};
	}

	public NumberingGenerator(int schemeKey, String pattern, NumberingGenerator.VarGenerator generator) {
		this.schemeKey = schemeKey;
		this.pattern = pattern;
		this.generator = generator;
	}

	public NumberingGenerator parse() {
		fields = NumberingSchemeHelper.parse(pattern);
		return this;
	}

	public final String generate() {
		StringBuilder sb = new StringBuilder();

		// Parsing is lazy, so a generator that never called parse still works.
		if (fields == null) {
			parse();
		}

		for (NumberingSchemeHelper.NumberingField field : fields) {
			switch (field.type) {
			case NumberingSchemeHelper.TYPE_STRING:
				sb.append(field.getValue());
				break;
			case NumberingSchemeHelper.TYPE_DATE:
				// The date is taken at each call, so two calls on either side of midnight give
				// different dates.
				sb.append(LocalDateTime.now().format(DateTimeFormatter.ofPattern(field.getValue(), Locale.ENGLISH)));
				break;
			case NumberingSchemeHelper.TYPE_SERIAL_NO:
				// The width is a minimum, not a limit: with width 2, the value 5 becomes "05"
				// while 122 stays "122".
				sb.append(String.format("%0" + field.getValue() + "d", generator.nextNumbering()));
				break;
			case NumberingSchemeHelper.TYPE_PROJECT_ID:
				sb.append(generator.getProjId());
				break;
			case NumberingSchemeHelper.TYPE_DATE_ROC:
				// Uses today's date in the Minguo calendar, formatted with the field's pattern.
				MinguoDate rocDate = MinguoDate.now();
				sb.append(rocDate.format(DateTimeFormatter.ofPattern(field.getValue(), Locale.CHINESE)));
				break;
			}
		}

		return sb.toString();
	}

	public int getSchemeKey() {
		return schemeKey;
	}

	public static void main(String[] args) {
		// Prints "prefix", today's date as yyyyMMdd, "aaa", "122" and "projectId" joined with no
		// tabs between them.
		String str = "prefix\t${D:yyyyMMdd}\taaa\t${S:2}\t${P}";
		NumberingGenerator generator = new NumberingGenerator(0, str, new NumberingGenerator.VarGenerator() {
			@Override
			public long nextNumbering() {
				return 122L;
			}

			@Override
			public CharSequence getProjId() {
				return "projectId";
			}
		});
		String result = generator.generate();
		System.out.println("generate:" + result);
	}
}
