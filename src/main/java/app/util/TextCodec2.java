package app.util;

/**
 * A text codec that passes everything through unchanged. Subclasses (TextCodec)
 * replace <code>identity</code>, <code>decode</code>, <code>normalize</code> and
 * <code>roundTrip</code> with a real encoding.
 */
public class TextCodec2 {

	public byte[] encode(String text) {
		return identity(text.getBytes());
	}

	public String decode(byte[] encoding) {
		return new String(encoding);
	}

	public byte[] identity(byte[] bytes) {
		return bytes;
	}

	public String normalize(String text) {
		return text;
	}

	public String roundTrip(String text) {
		return text;
	}
}
