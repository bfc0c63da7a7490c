package school.gradebook;

import java.io.DataInputStream;
import java.io.IOException;

//--------------------------------------------------------------------------------
//	An assignment of the course: lesson id, release and due times, flags
//--------------------------------------------------------------------------------

class ScoreRecord
{
	long id;
	boolean valid;
	long startTime;
	long endTime;
	boolean missed;
	boolean hit;
	boolean late;

	public ScoreRecord(DataInputStream dis) throws IOException
	{
		id = dis.readLong();
		valid = dis.readBoolean();
		startTime = dis.readLong();
		endTime = dis.readLong();
		missed = dis.readBoolean();
		hit = dis.readBoolean();
		late = dis.readBoolean();
	}
}
