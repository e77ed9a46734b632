/*
 * Spells whole numbers, and amounts given in cents, as uppercase English words. spellUSPrice
 * splits the amount into dollars and cents and spells each part with spellInteger. spellInteger
 * recurses on num / 1000, so the highest three-digit group is written first and the lower groups
 * follow. Each group is spelled by spellHundred and followed by its scale word.
 */
package com.fenmetia.framework.common;

/**
 * Spell a number into English words.
 */
public class SpellNumber {
	static private final String[] THOUSANDS = { "", "THOUSAND", "MILLION", "BILLION", "TRILLION" };
	static private final String[] SINGLES = { "", "ONE", "TWO", "THREE", "FOUR", "FIVE", "SIX", "SEVEN", "EIGHT", "NINE" };
	static private final String[] TENS = { "", "", "TWENTY", "THIRTY", "FORTY", "FIFTY", "SIXTY", "SEVENTY", "EIGHTY",
			"NINETY" };
	static private final String[] TEENS = { "TEN", "ELEVEN", "TWELVE", "THIRTEEN", "FOURTEEN", "FIFTEEN", "SIXTEEN",
			"SEVENTEEN", "EIGHTEEN", "NINETEEN" };

	/**
	 * Spell a price with 2 decimal places, e.g., "1.01" -> "ONE AND CENTS ONE
	 * ONLY", "1.00" -> "ONE ONLY"
	 * 
	 * @param num
	 *            price = num / 100.0
	 * @return spelled English
	 */
	static public String spellUSPrice(long num) {
		if (num == 0)
			return "ZERO";
		// Negated first because spellInteger produces an empty string for negative values.
		if (num < 0)
			num = -num;
		final long dollars = num / 100;
		// For example, 1101 splits into 11 dollars and 1 cent, giving "ELEVEN AND CENTS ONE ONLY".
		final long cents = num % 100;
		final String dollarsValue = spellInteger(dollars);
		final String centsValue = spellInteger(cents);

		if (cents == 0)
			return dollarsValue + " ONLY";
		if (dollars == 0)
			return "ZERO AND CENTS " + centsValue + " ONLY";
		else
			return dollarsValue + " AND CENTS " + centsValue + " ONLY";
	}

	static public String spellInteger(long num) {
		StringBuilder buf = new StringBuilder();
		spellInteger(buf, num, 0);
		return buf.toString();
	}

	/**
	 * base counts three-digit groups from the right and indexes THOUSANDS: 1234 recurses on 1 with
	 * base 1 for "ONE THOUSAND", then appends "TWO HUNDRED THIRTY FOUR".
	 */
	static private void spellInteger(StringBuilder buf, long num, int base) {
		final long thous = num / 1000;

		final int hund = (int) (num % 1000);
		if (thous > 0)
			spellInteger(buf, thous, base + 1);
		// Checked after the recursion returns, so that no lower groups are appended after a higher
		// group has written the overflow marker.
		if (buf.indexOf("Number too big!") == 0)
			return;

		if (hund > 0) {
			if (buf.length() > 0)
				buf.append(' ');
			// A group at base 5 or above, a quadrillion or more, has no scale word, so the buffer
			// is replaced by the marker.
			if (base >= THOUSANDS.length) {
				buf.setLength(0);
				buf.append("Number too big!");
				return;
			}
			spellHundred(buf, hund);
			if (base > 0)
				buf.append(' ').append(THOUSANDS[base]);
		}// if
	}

	static private void spellHundred(StringBuilder buf, int num) {
		final int hundred = num / 100;
		final int ts = num % 100;

		if (hundred > 0)
			buf.append(SINGLES[hundred]).append(" HUNDRED");
		if (ts > 0) {
			if (hundred > 0)
				buf.append(' ');
			// TEENS is indexed by ts - 10 for 10 to 19, so the first two TENS entries are never
			// read.
			if (ts < 10)
				buf.append(SINGLES[ts]);
			else if (ts < 20)
				buf.append(TEENS[ts - 10]);
			else {
				final int tens = ts / 10;
				final int singles = ts % 10;

				if (singles > 0)
					buf.append(TENS[tens]).append(' ').append(SINGLES[singles]);
				else
					buf.append(TENS[tens]);
			}// else
		}// if
	}

	static private void test(long l) {
		System.out.println("num " + l + " is " + spellUSPrice(l));

	}

	static private void test() {
		test(0);
		test(1);
		test(10);
		test(11);
		test(20);
		test(99);
		test(100);
		test(1111);
		test(1100);
		test(123456789);
		test(1234567890);
	}

	public static void main(String[] args) {
		long num = 12345;
		// With an argument only the integer is spelled; without one, the sample prices in test()
		// are printed.
		if (args.length > 0) {
			try {
				num = Long.parseLong(args[0]);
			} // try
			catch (Exception e) {
				System.out.println("Invalid number: " + args[0]);
				return;
			}
			System.out.println(num);
			System.out.println(spellInteger(num));
		} else
			test();
	}
}// class
