package app.cast;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The colour table of a drill (COLR chunk); performers keep an index into it.
 */
public class AppContext extends Vector
{
	private static final Color[] DEFAULTS = {
		Color.black, Color.red, Color.blue, Color.green.darker(), Color.orange, Color.magenta,
		Color.cyan.darker(), Color.gray, Color.pink, Color.yellow.darker(), Color.darkGray, Color.white };

	private DrillFile drill;

	public AppContext(DrillFile drill) {
		this.drill = drill;
		reset();
	}

	public AppContext(DrillFile drill, DataInputStream in) throws IOException {
		this.drill = drill;
		in.readInt();
		int n = in.readShort();
		for (int i = 0; i < n; i++)
			addElement(new Color(in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte()));
	}

	void writeTo(DataOutputStream out) throws IOException {
		out.writeBytes("COLR");
		out.writeInt(2 + 3 * size());
		out.writeShort(size());
		for (int i = 0; i < size(); i++) {
			Color c = colorAt(i);
			out.writeByte(c.getRed());
			out.writeByte(c.getGreen());
			out.writeByte(c.getBlue());
		}
	}

	/** Fills the entries the table lacks with the standard colours. */
	public void reset() {
		for (int i = size(); i < DEFAULTS.length; i++)
			addElement(DEFAULTS[i]);
	}

	public Color colorAt(int index) {
		if (index < 0 || index >= size())
			return Color.black;
		return (Color) elementAt(index);
	}

	public int indexOfColor(Color c) {
		int i = indexOf(c);
		if (i == -1) {
			addElement(c);
			drill.modified = true;
			i = size() - 1;
		}
		return i;
	}
}
