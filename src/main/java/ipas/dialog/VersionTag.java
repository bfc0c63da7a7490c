package ipas.dialog;

/**
 * Custom comment tag holding a version number.
 */
public class VersionTag extends CommentTag {
	private int major;
	private int minor;
	private int patch;

	/**
	 * Create a new version tag.
	 * 
	 * @param e
	 *            source event
	 */
	public VersionTag(HtmlPanel e, Object o) throws Exception {
		super(e, "Version", versionKey, o);
	}

	/**
	 * Check and parse version.
	 * 
	 * @exception Exception
	 *                any general exception
	 */
	@Override
	void validate() throws Exception {
		String text = getString();
		// Dots and semicolons both separate parts, so "2.1;3" gives 2, 1, 3. Missing parts become
		// 0 and parts after the third are ignored. A non-numeric part throws NumberFormatException
		// out of validate.
		text = text.replace('.', ';');
		String[] streamings = text.split(";");
		major = Integer.parseInt(streamings[0]);
		if (streamings.length > 1) {
			minor = Integer.parseInt(streamings[1]);
		} else {
			minor = 0;
		}
		if (streamings.length > 2) {
			patch = Integer.parseInt(streamings[2]);
		} else {
			patch = 0;
		}
	}

	public int getMajor() {
		return major;
	}

	public String getVersionString() {
		return "" + major + "." + minor + "." + patch;
	}
}
