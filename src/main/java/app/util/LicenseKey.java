package app.util;

/**
 * An activation code (see KeyCodeGenerator) read for a licensee and secret: valid when its check segment
 * matches and, unless any host is allowed, a computer segment names this computer.
 */
public class LicenseKey {
	private String code;
	private String firstSegment;
	private String machine;
	private long subscriptionTime;
	private boolean valid;

	public LicenseKey(String licensee, String code, String seed, boolean anyHost) {
		this.code = code.trim().toUpperCase();
		String[] parts = this.code.split("-", -1);
		firstSegment = parts[0];
		int cut = this.code.lastIndexOf('-');
		valid = cut > 0 && firstSegment.matches("[0-9A-Z]+")
				&& this.code.equals(KeyCodeGenerator.appendStringCode(this.code.substring(0, cut), licensee, seed));
		for (int i = 1; valid && i < parts.length - 1; i++) {
			if (parts[i].matches("M[0-9A-Z]+"))
				machine = parts[i];
			else if (!parts[i].matches("[KXV][0-9A-Z]{4}"))
				valid = false;
		}
		if (machine != null && !anyHost && !hasMachineSegmentInstance())
			valid = false;
		subscriptionTime = parseSubscriptionTime(this.code);
	}

	// the end of the subscription a code's K segment names, 0 for none
	public static long parseSubscriptionTime(String code) {
		String[] parts = code.toUpperCase().split("-");
		for (int i = 1; i < parts.length; i++)
			if (parts[i].matches("K[0-9A-Z]{4}"))
				return Long.parseLong(parts[i].substring(1), 36) * KeyCodeGenerator.MILLIS_PER_DAY;
		return 0;
	}

	public static String getHostId() {
		return MacAddress.getMachineChecksum();
	}

	public boolean isValid() {
		return valid;
	}

	public String getFirstSegment() {
		return firstSegment;
	}

	public String getCode() {
		return code;
	}

	public boolean hasSubscription() {
		return subscriptionTime != 0;
	}

	public long getSubscriptionTime() {
		return subscriptionTime;
	}

	public boolean isSubscriptionExpiredNow() {
		return subscriptionTime < System.currentTimeMillis();
	}

	public boolean hasMachineSegmentInstance() {
		return machine != null && machine.equals(KeyCodeGenerator.modelSuffix(getHostId()).substring(1));
	}
}
