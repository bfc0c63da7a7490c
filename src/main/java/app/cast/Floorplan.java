package app.cast;

import app.sports.cast.Turn;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One page of a drill: its performers (20 byte records of the PAGE chunk),
 * its objects (PROP/PRP6 chunk) and its favourite selections (SEL1 chunk).
 */
public class Floorplan extends Turn
{
	private static final int RECORD_SIZE = 20;

	private DrillFile drill;
	ObjectList objectList = new ObjectList();
	SelectionSet selectionSet = new SelectionSet();

	public Floorplan(DrillFile drill) {
		this.drill = drill;
	}

	void readFrom(DrillFile drill, DataInputStream in) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		for (int i = 0; i + RECORD_SIZE <= data.length; i += RECORD_SIZE)
			addItem(new Performer(data, i));
	}

	private void writePerformers(DataOutputStream out) throws IOException {
		byte[] data = new byte[size() * RECORD_SIZE];
		for (int i = 0; i < size(); i++)
			getItem(i).writeTo(data, i * RECORD_SIZE);
		out.writeBytes("PAGE");
		out.writeInt(data.length);
		out.write(data);
	}

	/** Version 6 page: performers, objects and favourites. */
	void writeTo(DataOutputStream out) throws IOException {
		writePerformers(out);
		objectList.write(out, 6);
		if (!selectionSet.isEmpty())
			selectionSet.write("SEL1", out);
	}

	/** Version 5 page: performers and objects. */
	void writeExtraTo(DataOutputStream out) throws IOException {
		writePerformers(out);
		objectList.write(out, 5);
	}

	/** Version 4 page: performers only. */
	void writeTailTo(DataOutputStream out) throws IOException {
		writePerformers(out);
	}

	public ObjectList getObjects() {
		return objectList;
	}

	public SelectionSet getFavorites() {
		return selectionSet;
	}

	public int getPageNumber() {
		return drill.indexOfPage(this);
	}

	public short getMaxRank() {
		short max = 0;
		for (int i = 0; i < size(); i++)
			if (getItem(i).getRank() > max)
				max = getItem(i).getRank();
		return max;
	}
}
