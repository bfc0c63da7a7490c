/*
 * Holds one assignment as seen for a student: submission timing, file and accuracy bytes, a score
 * pair and release/due status. From these it derives the deadline, lateness, deductions and stored
 * file names. Records travel in two DataStream formats, where an id of 0 marks the end of a list,
 * and in a fixed 34-byte buffer layout written by encode and read by the byte-array constructor.
 * mergeFrom folds a submission from another copy into this one, and applyRecord fills timing and
 * file info from a server key and marks the record loaded. GradingRules is passed in to turn the
 * deadline and submission day into an overdue deduction.
 */
package school.gradebook;

import app.util.SwingUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.util.Date;

//---------------------------------------------------------------------------------
//	Assignment record with timing, score and status data.
//---------------------------------------------------------------------------------

public class Assignment
{
	/**
	 * One day in milliseconds (86,400,000); deadline math adds whole multiples of it to
	 * day-truncated times.
	 */
	public static long millisPerDay = 24*60*60*1000;

	public static int STATE_OPEN = 1;
	public static int STATE_CLOSED = 2;
	public static int STATE_NONE = 0;
	public static int STATE_GRADED = 1;
	
	/**
	 * Must be nonzero to survive stream storage, because read and readWithScore treat a leading 0
	 * as "no record" and return null.
	 */
	long assignmentId = 0;
	long serial = 0;
	TimingRecord timing = new TimingRecord();
	AccuracyStats fileInfo = new AccuracyStats();
	AssignmentStatus status = new AssignmentStatus();
	PairState scoreInfo = new PairState();
	String label = "";
	boolean fromServer = false;
	
	//--------------------------------------------------------------------------------
	//	Constructor -
	//--------------------------------------------------------------------------------
	
	public Assignment(long assignmentId)
	{
		this.assignmentId = assignmentId;
	}
	
	/**
	 * Copies timing, file info, score and status into this object's own sub-objects through
	 * copyFrom and shares the label string; serial and fromServer keep their defaults.
	 */
	public Assignment(Assignment assignment)
	{
		this(assignment.assignmentId);
		timing.copyFrom(assignment.timing);
		fileInfo.copyFrom(assignment.fileInfo);
		scoreInfo.copyFrom(assignment.scoreInfo);
		status.copyFrom(assignment.status);
		label = assignment.label;
	}

	//----------------------------------------------------------------
	//	Constructor -
	//----------------------------------------------------------------
	
	public Assignment(byte[] buf, int n)
	{
		// n is the offset in buf where the 34-byte encoded record starts.
		decode(buf, n);
	}
	
	//----------------------------------------------------------------
	//	Constructor -
	//----------------------------------------------------------------
	
	public Assignment(ScoreRecord record)
	{
		assignmentId = record.id;
		status.copyFrom(record);
	}
	
	//------------------------------------------------------------------------------------------
	//	serialization
	//------------------------------------------------------------------------------------------

	public static Assignment read(DataInputStream dis) throws Exception
	{
		long entryCode = dis.readLong();
		// A zero id ends a written list, so null here means there are no further records.
		if(entryCode == 0) return null;

		Assignment assignment = new Assignment(entryCode);
		// Replaces the default sub-objects with ones read from the stream; score and status are
		// not part of this format.
		assignment.timing = new TimingRecord(dis);
		assignment.fileInfo = new AccuracyStats(dis);
		return assignment;
	}
	
	public void write(DataOutputStream dos) throws Exception
	{
		dos.writeLong(assignmentId);
		timing.write(dos);
		fileInfo.write(dos);
	}
	
	/**
	 * Same framing as read but with the score pair in place of file info, so data written by one
	 * pair of methods cannot be read back by the other.
	 */
	public static Assignment readWithScore(DataInputStream dis) throws IOException
	{
		long entryCode = dis.readLong();
		if(entryCode == 0) return null;

		Assignment assignment = new Assignment(entryCode);
		assignment.timing = new TimingRecord(dis);
		assignment.scoreInfo = new PairState(dis);
		return assignment;
	}
	
	public void writeWithScore(DataOutputStream dos) throws IOException
	{
		dos.writeLong(assignmentId);
		timing.write(dos);
		scoreInfo.write(dos);
	}
	
	//--------------------------------------------------------------------------------
	//	merge submitted work from another copy of this assignment
	//--------------------------------------------------------------------------------
	
	public void mergeFrom(Assignment assignment)
	{
		if(assignment == null) return;
		// A scored record is treated as final and never takes merged data.
		if(isScored()) return;
		if(!assignment.isSubmitted()) return;
		// Submissions stamped on a day before the release time are ignored; getStampDate truncates
		// the stamp to its day before the comparison.
		if(assignment.getStampDate() < getReleaseTime()) return;
		if(!isSubmitted()) timing.copyFrom(assignment.timing);
		// File info is taken only when both copies carry the identical stamp, and only if this
		// copy's file info is not already enabled.
		if(getStamp() == assignment.getStamp())
		{
			if(!fileInfo.isEnabled()) fileInfo.copyFrom(assignment.fileInfo);
		}
		// Clearing the file timestamp makes getAudioFileName and getImageFileName return null for
		// a hidden assignment.
		if(isExcluded()) fileInfo.timestamp = 0;  //ignore if hidden
	}
	
	public byte[] encode()
	{
		// Big-endian layout, as ByteBuffer defaults: id (8 bytes), timing stamp (8), ten single
		// bytes from kind through gradeByte, then file timestamp (8), 34 bytes in all; decode must
		// read in exactly this order.
		ByteBuffer buf = ByteBuffer.allocate(getEncodedSize());
		buf.putLong(assignmentId);
		buf.putLong(timing.timestamp);
		buf.put(timing.kind);
		buf.put(fileInfo.type);
		buf.put(scoreInfo.first);
		buf.put(scoreInfo.second);
		buf.put(fileInfo.noteAccuracy);
		buf.put(fileInfo.rhythmAccuracy);
		buf.put(fileInfo.pitchAccuracy);
		buf.put(fileInfo.flagByte);
		buf.put(fileInfo.levelByte);
		buf.put(fileInfo.gradeByte);
		buf.putLong(fileInfo.timestamp);
		return buf.array();
	}
	
	private void decode(byte[] buf, int pos)
	{
		ByteBuffer bb = ByteBuffer.wrap(buf);
		// Reading starts at pos, so buf needs at least pos+34 bytes or ByteBuffer throws
		// BufferUnderflowException.
		bb.position(pos);
		assignmentId = bb.getLong();
		timing.timestamp = bb.getLong();
		timing.kind = bb.get();
		fileInfo.type = bb.get();
		scoreInfo.first = bb.get();
		scoreInfo.second = bb.get();
		fileInfo.noteAccuracy = bb.get();
		fileInfo.rhythmAccuracy = bb.get();
		fileInfo.pitchAccuracy = bb.get();
		fileInfo.flagByte = bb.get();
		fileInfo.levelByte = bb.get();
		fileInfo.gradeByte = bb.get();
		fileInfo.timestamp = bb.getLong();
	}

	//------------------------------------------------------------------------------------------
	//	accessors
	//------------------------------------------------------------------------------------------

	public boolean isBlank()
	{
		if(timing.hasTimestamp()) return false;
		if(scoreInfo.isSet()) return false;
		if(scoreInfo.second != 0) return false;
		return true;
	}
	
	public boolean isScored()
	{
		return scoreInfo.isSet();
	}
	
	public boolean isExcluded()
	{
		return status.hidden;
	}
	
	public static int getEncodedSize()
	{
		return 34;
	}
	
	//--------------------------------------------------------------------------------
	//	label
	//--------------------------------------------------------------------------------
	
	public void updateLabel(LessonCatalog catalog)
	{
		label = catalog.getLessonLabel(assignmentId);
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public int getPoints()
	{
		return timing.kind;
	}
	
	public String getFileName()
	{
		return fileInfo.title;
	}
	
	public String getFileNameFor(int gradeMode)
	{
		return fileInfo.getLabel(gradeMode);
	}
	
	public long getAssignmentId()
	{
		return assignmentId;
	}
	
	public long getStampDate()
	{
		return SwingUtils.truncateToDay(getStamp());
	}
	
	public long getStamp()
	{
		return timing.timestamp;
	}
	
	public boolean isOverdue()
	{
		// Depends only on today's date, not on whether or when the work was submitted; the strict
		// comparison makes the day after the deadline the first overdue day.
		long deadline = getDeadline();
		long now = SwingUtils.truncateToDay(System.currentTimeMillis());
		if(now > deadline) return true;
		return false;
	}
	
	public long getDeadline()
	{
		// Adds getScore() whole days to the due time; for example, a score value of 2 moves the
		// deadline two days past dueTime.
		return getDueTime()+millisPerDay*getScore();
	}
	
	public long getDueTime()
	{
		return status.dueTime;
	}
	
	public long getReleaseTime()
	{
		return status.releaseTime;
	}

	public String getReleaseDateText()
	{
		long released = getReleaseTime();
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
		return formatter.format(new Date(released));
	}
	
	public boolean isSubmitted()
	{
		return timing.hasTimestamp();
	}
	
	public boolean isLoaded()
	{
		return fromServer;
	}
	
	public boolean isUpcoming()
	{
		if(getReleaseTime() > SwingUtils.truncateToDay(System.currentTimeMillis())) return true;
		return false;
	}
	
	public boolean hasPoints()
	{
		if(getScore() > 0) return true;
		return false;
	}
	
	public boolean isLate()
	{
		if(!isSubmitted()) return false;
		// Compares the submission day with the deadline, so a submission on the deadline day
		// itself is not late.
		if(getStampDate() > getDeadline()) return true;
		return false;
	}
	
	public int getOverdueDeduction(GradingRules rules)
	{
		return rules.computeDeduction(getDeadline(), getStampDate(), getPoints());
	}
	
	public int getScore()
	{
		return scoreInfo.second;
	}
	
	public int getAttempts()
	{
		return fileInfo.gradeByte;
	}
	
	public int setAttempts(int value)
	{
		// Narrows to a byte, so values outside -128..127 wrap: 300 is stored as 44 and 200 as -56,
		// and the stored value is what is returned.
		fileInfo.gradeByte = new Integer(value).byteValue();
		return fileInfo.gradeByte;
	}
	
	public int getStatusCode()
	{
		return fileInfo.levelByte;
	}
	
	public long getSubmittedDate()
	{
		return fileInfo.timestamp;
	}
	
	public boolean isAccepted()
	{
		return status.completed;
	}
	
	public boolean isPublic()
	{
		return status.visible;
	}
	
	public void applyRecord(Key key)
	{
		assignmentId = key.id;
		serial = key.serial;
		timing.fillFrom(key);
		fileInfo.fillFrom(key);
		fromServer = true;
	}
	
	public String getAudioFileName(String user)
	{
		long timestamp = fileInfo.timestamp;
		// Null unless there is a file timestamp, the assignment is not hidden and it is completed;
		// otherwise the name is hex timestamp, user and extension, e.g. timestamp 255 and user
		// "abc" give "ff.abc.wav".
		if(timestamp == 0 | status.hidden | !status.completed) return null;
		return Long.toHexString(timestamp)+'.'+user+".wav";
	}
	
	public String getImageFileName(String user)
	{
		long timestamp = fileInfo.timestamp;
		// Same naming as the audio file with ".png", but it needs the visible flag instead of
		// completed.
		if(timestamp == 0 | status.hidden | !status.visible) return null;
		return Long.toHexString(timestamp)+'.'+user+".png";
	}
	
	//------------------------------------------------------------------------------------------
	//	toString
	//------------------------------------------------------------------------------------------
	
	public String toString()
	{
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
		StringBuffer buffer = new StringBuffer();
		buffer.append(getLabel());
		buffer.append(" Due:");buffer.append(formatter.format(new Date(getDueTime())));
		buffer.append(" Done:");buffer.append(formatter.format(new Date(getStampDate())));
		buffer.append(" Grade:");buffer.append(getPoints());
		return buffer.toString();
	}
	
	public String describeWithDeduction(GradingRules rules)
	{
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.SHORT);
		int deduction = getOverdueDeduction(rules);
		if(deduction == 0) return toString();
		// Net points never go below zero: 10 points with a deduction of 15 shows 0.
		int net = Math.max(getPoints()-deduction, 0);
		StringBuffer buffer = new StringBuffer();

		buffer.append(getLabel());
		buffer.append(" Due:");buffer.append(formatter.format(new Date(getDueTime())));
		buffer.append(" Done:");buffer.append(formatter.format(new Date(getStampDate())));
		buffer.append(" Overdue Deduction:");buffer.append(deduction);
		buffer.append(" Grade:(");buffer.append(getPoints());buffer.append("-");buffer.append(deduction);buffer.append(") ");buffer.append(net);
		return buffer.toString();
	}
}
