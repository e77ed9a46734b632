package com.fenmetia.tm.data;

import java.util.List;

/**
 * The ten numbering rules an imported contract's item numbers may follow, each an ordered list of
 * labels (entry k is the label of the (k+1)-th item at its level). Rules are numbered 1 to 10:
 * <ol>
 * <li>壹 貳 參 ... (formal Chinese numerals)</li>
 * <li>一 二 三 ... (Chinese numerals)</li>
 * <li>1 2 3 ... (Arabic numerals)</li>
 * <li>甲 乙 丙 ... (heavenly stems)</li>
 * <li>子 丑 寅 ... (earthly branches)</li>
 * <li>A B C ... (capital letters)</li>
 * <li>a b c ... (small letters)</li>
 * <li>Ⅰ Ⅱ Ⅲ ... (Roman numerals)</li>
 * <li>(一) (二) (三) ...</li>
 * <li>(1) (2) (3) ...</li>
 * </ol>
 * Only the two Arabic-number rules (3 and 10) are number related: they start with
 * DEFAULT_SIZE_OF_NUMBERS labels and grow when a sheet has more rows than that. The sizes are
 * shared by all callers.
 */
public class DailyReportCodeRule {
	private static final int DEFAULT_SIZE_OF_NUMBERS = 50;
	private static final int SIZE_OF_CHINESE_NUMBERS = 99;

	private static final String[] CHINESE_DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
	private static final String[] FORMAL_CHINESE_DIGITS = {"", "壹", "貳", "參", "肆", "伍", "陸", "柒", "捌", "玖"};

	private static final String[] RULE_ONE = chineseNumbers(FORMAL_CHINESE_DIGITS, "拾", "", "");
	private static final String[] RULE_TWO = chineseNumbers(CHINESE_DIGITS, "十", "", "");
	private static final String[] RULE_FOUR = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
	private static final String[] RULE_FIVE = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
	private static final String[] RULE_SIX = letters('A');
	private static final String[] RULE_SEVEN = letters('a');
	private static final String[] RULE_EIGHT = {"Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ", "Ⅷ", "Ⅸ", "Ⅹ", "Ⅺ", "Ⅻ"};
	private static final String[] RULE_NINE = chineseNumbers(CHINESE_DIGITS, "十", "(", ")");

	private static volatile String[] ruleThree = numbers(DEFAULT_SIZE_OF_NUMBERS, "", "");
	private static volatile String[] ruleTen = numbers(DEFAULT_SIZE_OF_NUMBERS, "(", ")");

	/** "1" to "size", each wrapped in prefix and suffix. */
	private static String[] numbers(int size, String prefix, String suffix) {
		String[] rule = new String[size];
		for (int i = 0; i < size; i++) {
			rule[i] = prefix + (i + 1) + suffix;
		}
		return rule;
	}

	/**
	 * 1 to 99 in Chinese numerals, each wrapped in prefix and suffix: 10 is the ten sign alone,
	 * 11 to 19 the ten sign and a digit, 20 and above a digit, the ten sign and the digit if any.
	 */
	private static String[] chineseNumbers(String[] digits, String ten, String prefix, String suffix) {
		String[] rule = new String[SIZE_OF_CHINESE_NUMBERS];
		for (int n = 1; n <= SIZE_OF_CHINESE_NUMBERS; n++) {
			int tens = n / 10;
			String label = (tens > 1 ? digits[tens] : "") + (tens > 0 ? ten : "") + digits[n % 10];
			rule[n - 1] = prefix + label + suffix;
		}
		return rule;
	}

	private static String[] letters(char first) {
		String[] rule = new String[26];
		for (int i = 0; i < 26; i++) {
			rule[i] = String.valueOf((char) (first + i));
		}
		return rule;
	}

	/** Rule 3, the Arabic numerals, in its current size. */
	public static String[] codeRuleThree() {
		return ruleThree;
	}

	/** Rule 6, the capital letters. */
	public static String[] codeRuleSix() {
		return RULE_SIX;
	}

	/** All ten rules; list index i holds rule i + 1. */
	public static List<String[]> getRules() {
		return List.of(RULE_ONE, RULE_TWO, ruleThree, RULE_FOUR, RULE_FIVE, RULE_SIX, RULE_SEVEN, RULE_EIGHT,
				RULE_NINE, ruleTen);
	}

	/** The rule with the given 1-based number (1 to 10). */
	public static String[] getRule(int ruleNumber) {
		return getRules().get(ruleNumber - 1);
	}

	/**
	 * Multiplies the current length of the number-related rules by times, so that a sheet with more
	 * rows than labels still finds a label for every row. Times of 1 or less leave them as they are.
	 */
	public static synchronized void setSizeOfNumberRelatedRules(int times) {
		if (times <= 1) {
			return;
		}
		int size = ruleThree.length * times;
		ruleThree = numbers(size, "", "");
		ruleTen = numbers(size, "(", ")");
	}

	/** Shrinks the number-related rules back to DEFAULT_SIZE_OF_NUMBERS labels. */
	public static synchronized void resetNumberRelatedRules() {
		ruleThree = numbers(DEFAULT_SIZE_OF_NUMBERS, "", "");
		ruleTen = numbers(DEFAULT_SIZE_OF_NUMBERS, "(", ")");
	}
}
