package school.gradebook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//--------------------------------------------------------------------------------
//	When an assignment was turned in and the grade it earned
//--------------------------------------------------------------------------------

class TimingRecord
{
	long timestamp = 0;
	byte kind = 0;

	public TimingRecord()
	{
	}

	public TimingRecord(DataInputStream dis) throws IOException
	{
		timestamp = dis.readLong();
		kind = dis.readByte();
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.writeLong(timestamp);
		dos.writeByte(kind);
	}

	public boolean hasTimestamp()
	{
		return timestamp != 0;
	}

	public void copyFrom(TimingRecord source)
	{
		timestamp = source.timestamp;
		kind = source.kind;
	}

	public void fillFrom(Key key)
	{
		timestamp = key.getDateTime();
		kind = (byte)key.getScore();
	}
}
