package com.fenmetia.framework.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SpellNumberTest {
	@Test
	void spellsPricesWithCents() {
		assertEquals("ONE THOUSAND ONE HUNDRED TWENTY ONE AND CENTS FIVE ONLY", SpellNumber.spellUSPrice(112105));
		assertEquals("ZERO AND CENTS NINETEEN ONLY", SpellNumber.spellUSPrice(-19));
		assertEquals("TWO MILLION ONLY", SpellNumber.spellUSPrice(200000000));
	}

	@Test
	void groupsAfterTheFirstAreSeparatedBySingleSpaces() {
		assertEquals("ONE THOUSAND ELEVEN", SpellNumber.spellInteger(1011));
	}
}
