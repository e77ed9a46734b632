package com.fenmetia.framework.license;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LicenseKeyTest {

	@Test
	void keyStringIsRefused() {
		assertThrows(Exception.class, () -> new LicenseKey("QUJDRC0xMjM0LUVGR0g=", "hostname"));
	}
}
