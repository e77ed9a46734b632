/*
 * Checks that ArithUtil's add, sub and round return exact decimal results under exact double
 * equality.
 */
package com.fenmetia.tm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ArithUtilTest {

    @Test
    void addsAndSubtractsWithoutBinaryError() {
        // Plain double addition gives 0.30000000000000004 here, so this holds only if the sum is
        // formed in decimal.
        assertEquals(0.3, ArithUtil.add(0.1, 0.2));
        assertEquals(0.1, ArithUtil.sub(0.3, 0.2));
    }

    @Test
    void roundsHalfUpAwayFromZero() {
        // The double 2.675 lies just below 2.675, so expecting 2.68 requires rounding its decimal
        // form.
        assertEquals(2.68, ArithUtil.round(2.675, 2));
        assertEquals(-2.68, ArithUtil.round(-2.675, 2));
        assertEquals(3.0, ArithUtil.round(2.5, 0));
        assertEquals(1.23, ArithUtil.round(1.2345, 2));
    }
}
