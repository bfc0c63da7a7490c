package app.ui;

/**
 * A text field that takes only the digits of a server port number.
 */
public class ServerPortField extends FilteredTextField {
	private static final long serialVersionUID = 1L;

	public ServerPortField() {
		super("0123456789".toCharArray());
	}

	/** Returns the port typed in, or 0 if none. */
	public int getPort() {
		return (int) getFloatValue();
	}
}
