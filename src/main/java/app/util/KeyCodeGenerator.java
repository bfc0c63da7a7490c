package app.util;

/**
 * Makes the program's activation codes: dash-separated segments, e.g. PPT1234-M1A2B-K0F3C-7QX.
 * After the first (product and serial) come letter segments: M the computer a code is for, and a day number
 * K (subscription end), X (code expiry), V (validation grace). The last segment checks all before it,
 * the licensee and a secret.
 */
public class KeyCodeGenerator {
	public static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
	public static final int MODE_ALT = 1;

	public static String encodeShort(int value) {
		return "-" + base36(value & 0xFFFF, 4);
	}

	public static int sumChars(String s) {
		int sum = 0;
		for (int i = 0; i < s.length(); i++)
			sum += s.charAt(i);
		return sum;
	}

	public static String stringCode(String code, String name, String secret) {
		String s = (code + '|' + name + '|' + secret).toUpperCase();
		long hash = 17;
		for (int i = 0; i < s.length(); i++)
			hash = (hash * 31 + s.charAt(i)) % 1000003;
		return "-" + base36(hash % 46656, 3);
	}

	public static String appendStringCode(String code, String name, String secret) {
		return code + stringCode(code, name, secret);
	}

	public static String appendCode(String code) {
		return appendStringCode(code, "", "");
	}

	public static String modelSuffix(String id) {
		return "-M" + id.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
	}

	public static String timedCodeK(int days) {
		return timedCode('K', days);
	}

	public static String timedCodeX(int days) {
		return timedCode('X', days);
	}

	public static String timedCodeV(int days) {
		return timedCode('V', days);
	}

	// the day so many days from today; no segment for 0 (no limit)
	private static String timedCode(char kind, int days) {
		if (days == 0)
			return "";
		return "-" + kind + base36(System.currentTimeMillis() / MILLIS_PER_DAY + days, 4);
	}

	// this computer's ID (checksum of its MAC addresses); MODE_ALT: as the segment a code names it by
	public static String selectCode(int mode) {
		String id = MacAddress.getMachineChecksum();
		return mode == MODE_ALT ? modelSuffix(id).substring(1) : id;
	}

	private static String base36(long value, int width) {
		String s = Long.toString(value, 36).toUpperCase();
		while (s.length() < width)
			s = "0" + s;
		return s;
	}
}
