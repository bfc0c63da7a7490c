package app.cast;

import app.grid.GridView;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Labels and place names for canvases.
 */
public class Annotation {

	private final float CM_PER_INCH = 2.54f;

	// Variable data
	private short code = 0;
	private String label = null;
	private String name = null;
	private String description = null;
	public boolean visible = true;

	public Annotation() {
	}

	public Annotation(short c) {
		code = c;
	}

	public Annotation(short c, String lbl, String nm) {
		code = c;
		label = lbl;
		name = nm;
	}

	public Annotation(Annotation other) {
		copyFrom(other);
	}

	/**
	 * Reads the layout written by writeRecord: a short code, then label, name, description and
	 * comment, then a short position. Each string is an unsigned length byte followed by one byte
	 * per character. A zero length leaves the field null.
	 */
	public Annotation(DataInputStream s) throws IOException {
		code = s.readShort();
		int len = s.readUnsignedByte();
		if (len > 0) {
			StringBuffer lbl = new StringBuffer(len);
			for (int j = 0; j < len; j++)
				lbl.append((char) s.readUnsignedByte());
			label = lbl.toString();
		}
		len = s.readUnsignedByte();
		if (len > 0) {
			StringBuffer nm = new StringBuffer(len);
			for (int j = 0; j < len; j++)
				nm.append((char) s.readUnsignedByte());
			name = nm.toString();
		}
		len = s.readUnsignedByte();
		if (len > 0) {
			StringBuffer nm = new StringBuffer(len);
			for (int j = 0; j < len; j++)
				nm.append((char) s.readUnsignedByte());
			description = nm.toString();            
		}
		len = s.readUnsignedByte();
		if (len > 0) {
			StringBuffer nm = new StringBuffer(len);
			for (int j = 0; j < len; j++)
				nm.append((char) s.readUnsignedByte());
			comment = nm.toString();            
		}
        position = s.readShort();
	}

    /**
     * Must match writeRecord: 2 for the code, one length byte per string, one byte per character,
     * and 2 for the position. With label "A", name "Gate" and the rest null, this is
     * 2+1+1+1+4+1+1+2 = 13.
     */
    public int byteSize() {
        int size = 2;
        size += 1;
        if (label != null) size += label.length();
        size += 1;
        if (name != null) size += name.length();
        size += 1;
        if (description != null) size += description.length();
        size += 1;
        if (comment != null) size += comment.length();
        size += 2;
        return size;
    }
    
    /**
     * Each length goes out as a single byte and each character as its low byte. Strings must stay
     * within 255 characters of 8-bit text to read back unchanged.
     */
    public void writeRecord(DataOutputStream s) throws IOException {
        s.writeShort(code);

        // Write out label, if specified
        int len = 0;
        if (label != null)
            len = label.length();
        s.writeByte(len);
        for (int j = 0; j < len; j++)
            s.writeByte((byte) label.charAt(j));

        // Write out name, if specified
        int len2 = 0;
        if (name != null)
            len2 = name.length();
        s.writeByte(len2);
        for (int j = 0; j < len2; j++)
            s.writeByte((byte) name.charAt(j));

        // Write out description, if specified
        int len3 = 0;
        if (description != null)
            len3 = description.length();
        s.writeByte(len3);
        for (int j = 0; j < len3; j++)
            s.writeByte((byte) description.charAt(j));

        // Write out comment, if specified
        int len4 = 0;
        if (comment != null)
            len4 = comment.length();
        s.writeByte(len4);
        for (int j = 0; j < len4; j++)
            s.writeByte((byte) comment.charAt(j));

        // Write out position
        s.writeShort(position);
    }

	// Free-form comment
	private String comment = null;

	private int position = 0;

	// Placeholder character
	public char placeholder = '?';

	public boolean dirty = false;

	/**
	 * Returns everything after the first newline, later newlines included, or null when there is
	 * none.
	 */
	private static String getSecondLine(String s) {
		int returnIndex = s.indexOf('\n');
		if (returnIndex == -1)
			return null;
		String second = s.substring(returnIndex + 1);
		return second;
	}

	/**
	 * Returns the whole string when it has no newline.
	 */
	private static String getFirstLine(String s) {
		int returnIndex = s.indexOf('\n');
		if (returnIndex == -1)
			return s;
		String first = s.substring(0, returnIndex);
		return first;
	}

	/**
	 * With no name and a description set, the result starts with a newline. read then yields an
	 * empty name rather than null.
	 */
	private String joinText() {
		String both = "";
		if (name != null)
			both = this.name;
		if (description != null)
			both += '\n' + description;
		return both;
	}

	/**
	 * Compact layout: code, label, and one string that holds name and description split at the
	 * first newline. Comment and position are not in this layout, so they stay null and 0.
	 */
	public static Annotation read(DataInputStream s) throws IOException {
		Annotation created = new Annotation();
		created.code = s.readShort();
		int len = s.readUnsignedByte();
		if (len > 0) {
			StringBuffer lbl = new StringBuffer(len);
			for (int j = 0; j < len; j++)
				lbl.append((char) s.readUnsignedByte());
			created.label = lbl.toString();
		}
		len = s.readUnsignedByte();
		if (len > 0) {
			StringBuffer nm = new StringBuffer(len);
			for (int j = 0; j < len; j++)
				nm.append((char) s.readUnsignedByte());
			String nameAndDescr = nm.toString();
			created.name = getFirstLine(nameAndDescr);
			created.description = getSecondLine(nameAndDescr);
		}
		return created;
	}

	/**
	 * 4 is 2 for the code plus one length byte each for label and joined text. The extra 1 is the
	 * joining newline. Label "A", name "Gate" and description "North" give 4+1+4+1+5 = 15.
	 */
	public int serializedLength() {
		int bytes = 4;
		if (label != null)
			bytes += label.length();
		if (name != null)
			bytes += name.length();
		if (description != null)
			bytes += 1 + description.length();
		return bytes;
	}

	public void write(DataOutputStream s) throws IOException {
		s.writeShort(code);
		int len = 0;
		if (label != null)
			len = label.length();
		s.writeByte(len);
		for (int j = 0; j < len; j++)
			s.writeByte((byte) label.charAt(j));
		String both = joinText();
		len = both.length();
		s.writeByte(len);
		for (int j = 0; j < len; j++)
			s.writeByte((byte) both.charAt(j));
	}

	/**
	 * @param other
	 *            Annotation containing values to copy to this object. Specify
	 *            null to leave this object unchanged.
	 */
	public void copyFrom(Annotation other) {
		if (other == null)
			return;

		code = other.code;
		// Fields are cleared first so values absent from other do not survive. Empty strings
		// become null. Comment is not cleared first, so a null comment in other keeps this one's.
		label = null;
		name = null;
		description = null;
		if (other.label != null) {
			if (other.label.length() == 0)
				label = null;
			else
				label = new String(other.label);
		}
		if (other.name != null) {
			if (other.name.length() == 0)
				name = null;
			else
				name = new String(other.name);
		}
		if (other.description != null) {
			if (other.description.length() == 0)
				description = null;
			else
                description = new String(other.description);
		}
		if (other.comment != null) {
			if (other.comment.length() == 0)
				comment = null;
			else
				comment = new String(other.comment);
		}
		// Visible and dirty are not copied.
		position = other.position;
		placeholder = other.placeholder;
	}

	// Outputs as x'-y".
	private String formatInches(int inches) {
		// Turns whole inches into feet and inches: 40 becomes 3'-4".
		return Integer.toString(inches / 12) + "'-" + Integer.toString(inches % 12) + "\"";
	}

	private float cmToInches(float cm) {
		return cm / CM_PER_INCH;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label == null ? "" : label;
	}

	public String getComment() {
		return comment == null ? "" : comment;
	}

	public void setComment(String s) {
		comment = s;
	}

	/**
	 * @return Returns the Name.
	 */
	public String getName() {
		return name == null ? "" : name;
	}

	/**
	 * @return Returns the Notes.
	 */
	public String getNotes() {
		return description == null ? "" : description;
	}

	/**
	 * @param label
	 *            The Label to set.
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * @param name
	 *            The Name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Determines if this annotation has a name assigned to it.
	 * 
	 * @return True if a non-empty name exists in this annotation.
	 */
	public boolean hasLabel() {
		// Tests the name, not the label field.
		if (getName().length() > 0)
			return true;
		else
			return false;
	}

	/**
	 * @param description
	 *            The Notes to set.
	 */
	public void setNotes(String description) {
		this.description = description;
	}

	/**
	 * @return The position of this annotation in centimeters.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * Position is stored in centimetres. 254 cm rounds to 100 inches and formats as 8'-4".
	 */
	public String getFormattedDistance() {
        int value = position;
        value = Math.round(cmToInches(value));
        return formatInches(value);
	}

	/**
	 * Skips every non-digit character anywhere, so "3'" gives 3, "4\"" gives 4, and an empty
	 * string gives 0.
	 */
	private int parseDigits(String t) {
		int v = 0;
		t = t.trim();
		for (int i = 0; i < t.length(); i++) {
			int c = t.charAt(i) - '0';
			if (c < 0 || c > 9)
				continue;
			v = v * 10 + c;
		}
		return v;
	}

	/**
	 * Sets the relative position of this annotation by parsing a string
	 * describing it.
	 * 
	 * @param source
	 *            String of the form X'-Y" indicating starting position, or N
	 *            indicating that N inches is desired (values below 7 are
	 *            taken as feet).
	 */
	public void setFormattedDistance(String source) {
		// "3'-4\"" splits into 3 and 4, giving 40 inches and round(101.6) = 102 cm. A single "5"
		// is below 7, so it is read as 60 inches, or 152 cm. Parts after the second are ignored. A
		// leading '-' leaves an empty first part, so "-5" reads as 5 inches.
		String parts[] = source.split("-");
		int inches;
		if (parts.length == 1) {
			inches = parseDigits(parts[0]);
			if (inches < 7)
				inches *= 12;
		} else {
			int x = parseDigits(parts[0]);
			int y = parseDigits(parts[1]);
			inches = x * 12 + y;
		}
		int veryInches = Math.round(inches * CM_PER_INCH);
		setPosition(veryInches);
	}

	/**
	 * Determines whether this annotation currently has any text set on it.
	 * 
	 * @return True if all fields are null.
	 */
	public boolean isEmpty() {
		// Code, position, placeholder and visible play no part in this test.
		if (label == null && name == null && description == null
				&& comment == null)
			return true;
		else
			return false;
	}

	/**
	 * Draws this label on the screen close to the specified performer.
	 * 
	 * @param graphics
	 *            Graphics object with which to draw the marks.
	 * @param grid
	 *            Grid coordinate system to translate points into screen points.
	 * @param performer
	 *            Performer this label marks, or null for a neutral tag.
	 * @param poseIndex
	 *            Index of the performer position to draw at.
	 * @param bold
	 *            True to use white face color, false for black.
	 */
	public void drawLabel(Graphics graphics, GridView grid,
			Performer performer, int poseIndex, boolean bold) {
		// Nothing is drawn without a label or for an inactive performer.
		if (performer == null || label == null)
			return;
		if (!performer.isActive())
			return;
		FontMetrics fm = graphics.getFontMetrics();
		// Half the text width and half the ascent center the text on the end of the leader line.
		int width = fm.stringWidth(label) / 2;
		int halfHeight = fm.getAscent() / 2;

		// Draw leader line from the performer to the label
		graphics.setColor(Color.lightGray);
		Point corner = performer.getScreenPointAt(grid, poseIndex);
		graphics.drawLine(corner.x, corner.y, corner.x + performer.offsetX,
				corner.y + performer.offsetY);

		// Draw the label text
		if (bold)
			graphics.setColor(Color.white);
		else
			graphics.setColor(Color.black);
		graphics.drawString(label, corner.x - width + performer.offsetX,
				corner.y + halfHeight + performer.offsetY);
	}

	/**
	 * Draws this label on the screen close to the specified performer.
	 * 
	 * @param graphics
	 *            Graphics object with which to draw the marks.
	 * @param grid
	 *            Grid coordinate system to translate points into screen points.
	 * @param performer
	 *            Performer this label marks, or null for a neutral tag.
	 * @param bold
	 *            True to use white face color, false for black.
	 */
	public void drawOutlined(Graphics graphics, GridView grid,
			Performer performer, boolean bold) {
		// Don't draw without a visible performer
		if (performer == null || label == null)
			return;
		if (!performer.isActive())
			return;

		// Compute text format properties
		FontMetrics fm = graphics.getFontMetrics();
		int width = fm.stringWidth(label) / 2;
		int halfHeight = fm.getAscent() / 2;

		// Draw leader line from the performer to the label
		graphics.setColor(Color.darkGray);
		// Uses the performer's current screen point, not a pose index.
		Point corner = performer.getScreenPoint(grid);
		graphics.drawLine(corner.x, corner.y, corner.x + performer.offsetX,
				corner.y + performer.offsetY);

		// Draw white outline offsets when not bold
		if (!bold) {
			// Two white copies offset one pixel diagonally form an outline behind the black text.
			graphics.setColor(Color.white);
			graphics.drawString(label, corner.x - width + performer.offsetX
					- 1, corner.y + halfHeight + performer.offsetY - 1);
			graphics.drawString(label, corner.x - width + performer.offsetX
					+ 1, corner.y + halfHeight + performer.offsetY + 1);
		}

		if (bold)
			graphics.setColor(Color.white);
		else
			graphics.setColor(Color.black);
		graphics.drawString(label, corner.x - width + performer.offsetX, corner.y
				+ halfHeight + performer.offsetY);
	}

	/**
	 * Returns a string describing the recognizable structure of this
	 * annotation.
	 */
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (name != null)
			buf.append("Nm=" + name + " ");
		if (label != null)
			buf.append("Lbl=" + label + " ");
		buf.append("ID=" + code);
		return buf.toString();
	}
}
