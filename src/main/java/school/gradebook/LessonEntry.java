/*
 * Holds one lesson's id, script path, code and name, together with its score list, to which it
 * forwards time, entry and write calls.
 */
package school.gradebook;

import java.io.DataOutputStream;

public class LessonEntry
{
	private long id;
	public String path, code, lessonName;
	private ScoreList scores = new ScoreList();
	
	public void setId(long id)
	{
		this.id = id;
	}
	
	public void setIdFromString(String sz)
	{
		id = parseId(sz);
	}

	/**
	 * Tries the string as hexadecimal first. Otherwise a SOE1. or SOE2. prefix takes the four
	 * characters after it as a decimal number, adding 1000 for SOE2. For example, SOE2.0042 gives
	 * 1042. Any other input gives -1.
	 */
	public static long parseId(String sz)
	{
		try {
			return Long.parseLong(sz, 16);
		} catch (Exception e)
		{
		}
		
		long rst = -1;
		
		if (sz.startsWith("SOE1."))
			rst = Long.parseLong(sz.substring(5, 9));
		if (sz.startsWith("SOE2."))
			rst = 1000 + Long.parseLong(sz.substring(5, 9));
		
		return rst;
	}
	
	public long getId()
	{
		return id;
	}

	public void addTime(long tm)
	{
		scores.addTime(tm);
	}
	
	public ScoreList getScores()
	{
		return scores;
	}
	
	public boolean hasScores()
	{
		return scores.hasScores();
	}
	
	public void addEntry(String owner, int points)
	{
		scores.addEntry(owner, points);
	}
	
	public void write(DataOutputStream dos) throws Exception
	{
		dos.writeLong(id);
		scores.write(dos);
	}
}
