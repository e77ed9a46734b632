/*
 * Checks the code tables that DailyReportCodeRule hands out: ten rules, reached by getRule with
 * numbers counted from one, and number-related rules that can be grown to a multiple of their size
 * and then reset. The size is static state shared by every caller, so the second test puts it back
 * before it checks the reset length.
 */
package com.fenmetia.tm.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DailyReportCodeRuleTest {

    @Test
    void rulesAreNumberedFromOne() {
        assertEquals(10, DailyReportCodeRule.getRules().size());
        assertArrayEquals(DailyReportCodeRule.codeRuleSix(), DailyReportCodeRule.getRule(6));
        assertEquals("(二)", DailyReportCodeRule.getRule(9)[1]);
        assertEquals("拾壹", DailyReportCodeRule.getRule(1)[10]);
        assertEquals("二十一", DailyReportCodeRule.getRule(2)[20]);
    }

    @Test
    void numberRulesGrowByMultiplesAndReset() {
        int size = DailyReportCodeRule.codeRuleThree().length;
        DailyReportCodeRule.setSizeOfNumberRelatedRules(3);
        try {
            assertEquals(size * 3, DailyReportCodeRule.codeRuleThree().length);
            // After the size is set to 3, rule 10 grows too: its last entry, at index size*3-1,
            // reads "(" + size*3 + ")". With a base size of 50, that is "(150)" at index 149.
            assertEquals("(" + size * 3 + ")", DailyReportCodeRule.getRule(10)[size * 3 - 1]);
        } finally {
            // The reset sits in finally, so a failed assertion does not leave the enlarged rules
            // behind for later tests.
            DailyReportCodeRule.resetNumberRelatedRules();
        }
        assertEquals("50", DailyReportCodeRule.codeRuleThree()[49]);
        assertEquals(50, DailyReportCodeRule.getRule(10).length);
    }
}
