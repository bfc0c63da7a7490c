package app.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LicenseKeyTest {
	static LicenseKey key(String code) {
		return new LicenseKey("", code, "", false);
	}

	@Test
	void refusesWrongAndMalformedCodes() {
		assertFalse(key("PPT12345-K0000-000").isValid());
		assertFalse(key("PPT12345").isValid());
		assertFalse(key("-" + KeyCodeGenerator.stringCode("", "", "")).isValid());
		assertFalse(key(KeyCodeGenerator.appendCode("PPT12345-Q1")).isValid());
		assertFalse(key(KeyCodeGenerator.appendCode("PPT12345-K12")).isValid());
	}

	@Test
	void refusesAnExpiredSubscriptionAndAnotherComputersCode() {
		LicenseKey expired = key(KeyCodeGenerator.appendCode("PPT12345" + KeyCodeGenerator.timedCodeK(-1)));
		assertTrue(expired.hasSubscription());
		assertTrue(expired.isSubscriptionExpiredNow());

		LicenseKey moved = key(KeyCodeGenerator.appendCode("PPT12345" + KeyCodeGenerator.modelSuffix("not-this-pc")));
		assertFalse(moved.isValid());
		assertFalse(moved.hasMachineSegmentInstance());
	}
}
