package school.gradebook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//--------------------------------------------------------------------------------
//	The result file behind a turned-in assignment: its stamp, name and accuracies
//--------------------------------------------------------------------------------

class AccuracyStats
{
	byte type = 0;
	byte noteAccuracy = 0;
	byte rhythmAccuracy = 0;
	byte pitchAccuracy = 0;
	byte flagByte = 0;
	byte levelByte = 0;
	byte gradeByte = 0;
	long timestamp = 0;
	String title = "";

	public AccuracyStats()
	{
	}

	public AccuracyStats(DataInputStream dis) throws IOException
	{
		type = dis.readByte();
		noteAccuracy = dis.readByte();
		rhythmAccuracy = dis.readByte();
		pitchAccuracy = dis.readByte();
		flagByte = dis.readByte();
		levelByte = dis.readByte();
		gradeByte = dis.readByte();
		timestamp = dis.readLong();
		title = dis.readUTF();
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.writeByte(type);
		dos.writeByte(noteAccuracy);
		dos.writeByte(rhythmAccuracy);
		dos.writeByte(pitchAccuracy);
		dos.writeByte(flagByte);
		dos.writeByte(levelByte);
		dos.writeByte(gradeByte);
		dos.writeLong(timestamp);
		dos.writeUTF(title);
	}

	public boolean isEnabled()
	{
		return timestamp != 0;
	}

	public String getLabel(int gradeMode)
	{
		return title;
	}

	public void copyFrom(AccuracyStats source)
	{
		type = source.type;
		noteAccuracy = source.noteAccuracy;
		rhythmAccuracy = source.rhythmAccuracy;
		pitchAccuracy = source.pitchAccuracy;
		flagByte = source.flagByte;
		levelByte = source.levelByte;
		gradeByte = source.gradeByte;
		timestamp = source.timestamp;
		title = source.title;
	}

	public void fillFrom(Key key)
	{
		timestamp = key.stamp;
		title = key.fileName;
		gradeByte++;
	}
}
