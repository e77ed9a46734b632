package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.DocDeliveryAutoGenerateRule;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The daily run at 00:01 that starts the delivery numbers of a rule again. */
class DocDeliveryNumberingJobTest {
	private final DocDeliveryIF docDeliveryIF = TestContext.bean(DocDeliveryIF.class);

	private DocDeliveryAutoGenerateRule ruleOf(int companyKey) {
		return docDeliveryIF.loadDocDeliveryAutoGenerateRuleByCompanyKey(companyKey).orElseThrow();
	}

	/**
	 * An ordinary day starts only the daily numbers (rules four and five) again; the first of a
	 * month the monthly ones (two and three); the first of a year the yearly one (one).
	 */
	@Test
	void dailyRunStartsNumbersOfEachPeriodAgain() {
		int companyKey = 8822;
		docDeliveryIF.createDocDeliveryAutoGenerateRuleByCompanyKey(companyKey);
		DocDeliveryAutoGenerateRule rule = ruleOf(companyKey);
		rule.setRuleOneNextSerial(40);
		rule.setRuleTwoNextSerial(30);
		rule.setRuleThreeNextSerial(20);
		rule.setRuleFourNextSerial(10);
		rule.setRuleFiveNextSerial(9);
		docDeliveryIF.updateDocDeliveryAutoGenerateRule(rule);

		docDeliveryIF.dailyCheckAndUpdateDocDeliveryAutoGenerateRule(new GregorianCalendar(2026, Calendar.MARCH, 15, 0, 1));
		rule = ruleOf(companyKey);
		assertEquals(java.util.List.of(40, 30, 20, 1, 1), java.util.List.of(rule.getRuleOneNextSerial(), rule.getRuleTwoNextSerial(),
				rule.getRuleThreeNextSerial(), rule.getRuleFourNextSerial(), rule.getRuleFiveNextSerial()));

		docDeliveryIF.dailyCheckAndUpdateDocDeliveryAutoGenerateRule(new GregorianCalendar(2026, Calendar.APRIL, 1, 0, 1));
		rule = ruleOf(companyKey);
		assertEquals(java.util.List.of(40, 1, 1), java.util.List.of(rule.getRuleOneNextSerial(), rule.getRuleTwoNextSerial(),
				rule.getRuleThreeNextSerial()));

		docDeliveryIF.dailyCheckAndUpdateDocDeliveryAutoGenerateRule(new GregorianCalendar(2027, Calendar.JANUARY, 1, 0, 1));
		assertEquals(1, ruleOf(companyKey).getRuleOneNextSerial());
	}
}
