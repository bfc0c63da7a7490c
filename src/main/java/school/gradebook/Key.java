package school.gradebook;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

//--------------------------------------------------------------------------------
//	A student's result file <hex stamp>.<student id>.dat: long assignment id,
//	long serial, long time done, byte score
//--------------------------------------------------------------------------------

public class Key
{
	long id;
	long serial;
	long time;
	int score;
	long stamp;
	String fileName;

	public Key(String path) throws Exception
	{
		fileName = new File(path).getName();
		stamp = Long.parseLong(fileName.substring(0, fileName.indexOf('.')), 16);
		DataInputStream dis = new DataInputStream(new FileInputStream(path));
		try {
			id = dis.readLong();
			serial = dis.readLong();
			time = dis.readLong();
			score = dis.readByte();
		}
		finally {
			dis.close();
		}
	}

	public long getAssignmentId()
	{
		return id;
	}

	public long getDateTime()
	{
		return time;
	}

	public int getScore()
	{
		return score;
	}

	/**
	 	The time inside must match the stamp in the file name.
	 */
	public boolean isValid()
	{
		return time == stamp;
	}
}
