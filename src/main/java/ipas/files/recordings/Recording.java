/*
 * Holds one recording entry: its file names, size, recipient, selection and sent time, plus
 * display text for date, size and sent time, with dates formatted by the owning RecordingList. An
 * entry is built either from a six-value array stored under the ini section "Recordings" and keyed
 * by timestamp, or from a file found on disk. saveTo writes the same six values back in the same
 * order.
 */
package ipas.files.recordings;

import app.util.FileUtil;
import app.util.IniFile;
import app.util.SwingUtils;

import java.io.File;

public class Recording
{
	// Stored entry: [3] = recipient (empty), [4] = sentTime (0 = not sent), [5] = selected (false)
	
	private RecordingList owner;
	
	long timestamp;
	String storedName;
	String baseName;
	
	String recipient = "";
	boolean selected = false;
	
	private long sentTime = 0;
	private String title = null;
	
	String path = null;
	long size = 0;
	String sizeText = "";
	
	String dateText;
	String sentText = "";
	
	boolean readable = false;
	
	/**
	 * Indexes 0 to 5 must match the order saveTo writes. An entry read this way keeps path null
	 * and readable false until RecordingList.addRecording matches a scanned file by timestamp and
	 * calls setBasePath.
	 */
	public Recording(RecordingList owner, IniFile iniFile, long timestamp)
	{
		this.owner = owner;
		
		this.timestamp = timestamp;
		this.dateText = owner.formatDate(timestamp);
		
		String[] section = iniFile.getStringArray("Recordings", "" + timestamp);
		
		baseName   = section[0];
		storedName = section[1];
		
		// Must come after storedName is assigned, because parseTitle reads it.
		title = parseTitle();
		
		size = Long.parseLong(section[2]);
		sizeText = SwingUtils.formatSize(size);
		
		recipient = section[3];
		setSentTime(Long.parseLong(section[4]));
		selected = Boolean.parseBoolean(section[5]);
	}
	
	public Recording(RecordingList owner, String basePath, long timestamp, String baseName)
	{
		this.owner = owner;
		
		this.timestamp = timestamp;
		this.dateText = owner.formatDate(timestamp);
		this.storedName = baseName;
		this.baseName = new File(basePath).getName();
		
		setBasePath(basePath);
		
		File f = new File(path);
		
		// When no file exists at the joined path, size stays 0 and sizeText stays empty.
		if (f.exists())
		{
			try 
			{
				this.size = f.length();
				this.sizeText = SwingUtils.formatSize(size);
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
	public Recording(RecordingList owner, String basePath, long timestamp, String storedName, String baseName)
	{
		this.owner = owner;
		
		this.timestamp = timestamp;
		this.dateText = owner.formatDate(timestamp);
		this.storedName = storedName;
		this.baseName = baseName;
		
		setBasePath(basePath);
		
		File f = new File(path);
		
		if (f.exists())
		{
			try 
			{
				this.size = f.length();
				this.sizeText = SwingUtils.formatSize(size);
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
	/**
	 * The title is the text after the first ") " in a name that starts with "(". For "(3)
	 * Lesson.wav" the separator is at index 2, so the title is "Lesson.wav". Any other name gives
	 * null, and getLabel falls back to storedName.
	 */
	private String parseTitle()
	{
		if (!storedName.startsWith("("))
			return null;
		
		int sep = storedName.indexOf(") ");
		
		if (sep > -1)
			return storedName.substring(sep + 2);
		else
			return null;
	}
	
	/**
	 * basePath is joined to storedName with no separator, so basePath must already end with one.
	 */
	void setBasePath(String basePath)
	{
		this.path = basePath + storedName;
		
		readable = FileUtil.isReadable(path);
	}
	
	void setSentTime(long aSentTime)
	{
		sentTime = aSentTime;
		
		if (sentTime == 0)
			sentText = "";
		else
		try 
		{
			sentText = owner.formatDate(sentTime);
		} 
		catch (Exception e) 
		{
			sentText = "";
		}
	}
	
	void saveTo(IniFile iniFile)
	{
		String[] section = new String[6];
		
		section[0] = baseName;
		section[1] = storedName; 
		section[2] = Long.toString(size);
		section[3] = recipient;
		section[4] = Long.toString(sentTime);
		section[5] = Boolean.toString(selected);
		
		iniFile.setStringArray("Recordings", "" + timestamp, section);
	}
	
	void removeSelf()
	{
		owner.removeRecording(this);
	}
	
	/**
	 * Assigning a recipient also marks the recording as selected.
	 */
	void setRecipient(String aRecipient)
	{
		recipient = aRecipient;
		setSelected(true);
	}
	
	void setSelected(boolean select)
	{
		selected = select;
	}
	
	String getLabel()
	{
		return title == null ? storedName : title;
	}
	
	boolean isMw1()
	{
		return FileUtil.hasExtension(storedName, "mw1");
	}
}
