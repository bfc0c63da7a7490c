package school.gradebook;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

//--------------------------------------------------------------------------------
//	Top-10 list of a lesson: student names and points, best first
//--------------------------------------------------------------------------------

public class ScoreList
{
	public static int MAX_ENTRIES = 10;
	Vector names = new Vector();
	Vector points = new Vector();

	/**
	 	Starts the list anew for the assignment sheet of the given time.
	 */
	public void addTime(long tm)
	{
		names.removeAllElements();
		points.removeAllElements();
	}

	public boolean hasScores()
	{
		return names.size() > 0;
	}

	public void addEntry(String name, int pts)
	{
		int i = 0;
		while (i < points.size() && ((Integer)points.elementAt(i)).intValue() >= pts)
			i++;
		if (i >= MAX_ENTRIES) return;
		names.insertElementAt(name, i);
		points.insertElementAt(new Integer(pts), i);
		names.setSize(Math.min(names.size(), MAX_ENTRIES));
		points.setSize(names.size());
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.writeByte(names.size());
		for (int i = 0; i < names.size(); i++)
		{
			dos.writeUTF((String)names.elementAt(i));
			dos.writeByte(((Integer)points.elementAt(i)).intValue());
		}
	}
}
