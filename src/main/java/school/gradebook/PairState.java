package school.gradebook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//--------------------------------------------------------------------------------
//	Teacher's settings of an assignment: lock flag and extension days
//--------------------------------------------------------------------------------

class PairState
{
	byte first = 0;
	byte second = 0;

	public PairState()
	{
	}

	public PairState(DataInputStream dis) throws IOException
	{
		first = dis.readByte();
		second = dis.readByte();
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.writeByte(first);
		dos.writeByte(second);
	}

	public boolean isSet()
	{
		return first != 0;
	}

	public void copyFrom(PairState source)
	{
		first = source.first;
		second = source.second;
	}
}
