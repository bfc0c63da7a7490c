/*
 * Keeps an in-memory list of Recording objects gathered from the "Recordings" section of an
 * IniFile and from wav and mw1 files found by recursively scanning a folder. Ini entries load
 * first; scanning then either adds a new entry or, when an existing one has the same modification
 * time and name, only updates its base path. saveTo rewrites the section from the list, and
 * reloadFrom clears the list and repeats the load.
 */
package ipas.files.recordings;

import app.util.FileUtil;
import app.util.IniFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class RecordingList
{
	private SimpleDateFormat dateFormat    = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a");
	private SimpleDateFormat oldDateFormat = new SimpleDateFormat("MMM dd ',' yyyy");
	Vector recordings = new Vector();
	
	String formatDate(long ms)
	{
		long now = System.currentTimeMillis();
		
		// 86400000 ms is one day, so dates more than 365 days old get a month, day and year
		// format, and newer ones get the weekday and time.
		if (ms < now - 86400000L * 365L)
			return oldDateFormat.format(new Date(ms));
		else
			return dateFormat.format(new Date(ms));
	}
	
	public RecordingList(String basePath, String resPath)
	{
		this(new IniFile(basePath), resPath);
	}
	
	public RecordingList(IniFile iniFile, String resPath)
	{
		loadRecordings(iniFile);		
		scanFolder(resPath);
	}
	
	public RecordingList(String resPath)
	{
		scanFolder(resPath);
	}
	
	private void loadRecordings(IniFile iniFile)
	{
		String[] stamps = iniFile.getKeys("Recordings");
		
		for (int k = 0; k < stamps.length; k++)
		{
			// Each key in the section is parsed as a long timestamp, so a non-numeric key throws
			// NumberFormatException.
			Recording r = new Recording(this, iniFile, Long.parseLong(stamps[k]));
			recordings.add(r);
		}
	}
	
	private void scanFolder(String resPath)
	{
		String[] fileList = FileUtil.listFiles(resPath);
		
		for (int k = 0; k < fileList.length; k++)
		{
			String fileName = fileList[k];
			
			if (FileUtil.hasExtension(fileName, "wav"))
				addRecording(resPath, fileName, null);
			else
			if (FileUtil.hasExtension(fileName, "mw1"))
				addRecording(resPath, fileName, null);
			else
			if (new File(resPath + fileName).isDirectory())
				scanFolder(resPath + fileName + '/');
		}
	}

	public Recording addRecording(String resPath, String fileName, String recipient)
	{
		// Returns null for other extensions or a missing file.
		if (!FileUtil.hasExtension(fileName, "wav")
		  & !FileUtil.hasExtension(fileName, "mw1"))
			return null;
		
		File f = new File(resPath + fileName);
		
		if (!f.exists())
			return null;
		
		long timestamp = f.lastModified();
		// Matching uses lastModified plus the file name, so a file modified after it was saved
		// becomes a new entry.
		Recording r = findByTimestamp(timestamp, fileName);
		
		if (r == null)
		{
			r = new Recording(this, resPath, timestamp, fileName);
			recordings.add(r);
		}
		else
		{
			r.setBasePath(resPath);
		}
		
		if (recipient != null)
			r.setRecipient(recipient);
		
		return r;
	}
	
	public void reloadFrom(String basePath, String resPath)
	{
		recordings.removeAllElements();
		
		IniFile iniFile = new IniFile(basePath);
		loadRecordings(iniFile);
		scanFolder(resPath);
	}
	
	private Recording findByTimestamp(long timestamp, String fileName)
	{
		for (int k = 0; k < recordings.size(); k++)
		{
			Recording r = getRecording(k);
			
			if (r.timestamp == timestamp && r.storedName.equals(fileName))
				return r;
		}
		
		return null;
	}
	
	public void saveTo(IniFile iniFile)
	{
		// Clearing first keeps entries no longer in the list from staying in the file.
		iniFile.removeSection("Recordings");
		
		for (int k = 0; k < recordings.size(); k++)
			getRecording(k).saveTo(iniFile);
	}
	
	public Recording getRecording(int aIndex)
	{
		return (Recording)recordings.elementAt(aIndex);
	}
	
	public int count()
	{
		return recordings.size();
	}
	
	void removeRecording(Recording r)
	{
		recordings.remove(r);
		
		new File(r.path)
			.delete();
		
		recordings.remove(r);
	}
	
	public boolean isSelected(String name)
	{
		if (name == null)
			return false;
		
		for (int k = 0; k < recordings.size(); k++)
		{
			Recording r = getRecording(k);
			
			// The first recording whose recipient matches, ignoring case, decides the result.
			if (name.equalsIgnoreCase(r.recipient))
				return r.selected;
		}
		
		return false;
	}
	
	void markSent(String recordingPath, long sentDate)
	{
		for (int k = 0; k < recordings.size(); k++)
		{
			Recording r = getRecording(k);

			// Every recording with a matching path is updated, not just the first.
			if (recordingPath.equalsIgnoreCase(r.path))
				r.setSentTime(sentDate);
		}
	}
}
