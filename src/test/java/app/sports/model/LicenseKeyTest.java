package app.sports.model;

import static org.junit.jupiter.api.Assertions.*;

import app.util.IniFile;

import org.junit.jupiter.api.Test;

class LicenseKeyTest {
	@Test
	void refusesKeysThatDoNotMatchTheLicence() {
		IniFile props = new IniFile();
		props.putValue("Licensing", "Name", "Central High Band");
		props.putValue("Licensing", "SN", "12345");
		props.putValue("Licensing", "Key", "QQQ");
		assertFalse(LicenseKey.isKeyValid(props));
		assertFalse(LicenseKey.isInstallKeyValid(props));

		props.putValue("Version", "AppPaddedVer", "04.01.00");
		props.putValue("Version", "Key", "XYZ");
		assertFalse(LicenseKey.isVersionCompatible(props));
	}
}
