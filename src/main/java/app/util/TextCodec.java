/*
 * Converts strings to and from a printable form in which each byte becomes a quotient byte and a
 * remainder byte under a changing multiplier. A leading "*" marks encoded text for normalize.
 */
package app.util;

public class TextCodec extends TextCodec2 {

	@Override
	public String normalize(String text) {
		if (text.startsWith("*")) {
			return decode(text.substring(1).getBytes());
		}
		return text;
	}

	@Override
	public String decode(byte[] encoding) {
		// The first two bytes carry the multiplier and the step, each offset by 30. Each later
		// pair rebuilds one byte as (first - 32) * multiplier + (second - 33). The multiplier then
		// becomes 2 + (multiplier + step) % 14, so 10 with step 4 gives 2.
		long multiplier = encoding[0] - 30;
		long step = encoding[1] - 30;
		StringBuffer buffer = new StringBuffer();
		for (int ch = 2; ch < encoding.length; ch += 2) {
			long substitute = (encoding[ch] - 32) * multiplier;
			long remainder = encoding[ch + 1] - 33;
			buffer.append((char) new Long(substitute + remainder).byteValue());
			multiplier = 2 + (multiplier + step) % 14;
		}
		return buffer.toString();
	}

	@Override
	public byte[] identity(byte[] bytes) {
		// Writes the same header and follows the same multiplier sequence as decode, so decode
		// reverses its output.
		long multiplier = Math.round(Math.random() * 30) + 2;
		long step = Math.round(Math.random() * 8) + 2;
		StringBuffer buffer = new StringBuffer();
		char hi = (char) new Long(multiplier + 30).byteValue();
		char lo = (char) new Long(step + 30).byteValue();
		buffer.append(hi);
		buffer.append(lo);
		for (int ch = 0; ch < bytes.length; ch++) {
			char sub = (char) new Long(bytes[ch] / multiplier + 32).byteValue();
			char rem = (char) new Long(bytes[ch] % multiplier + 33).byteValue();
			multiplier = 2 + (multiplier + step) % 14;
			buffer.append(sub);
			buffer.append(rem);
		}
		return buffer.toString().getBytes();
	}

	@Override
	public String roundTrip(String text) {
		return "*" + new String(encode(text));
	}
}
