/*
 * Keeps a DownloadStamp for each file in a directory and persists their hashes in download.stamps
 * there. reload first adds a stamp for every file on disk, or marks a known one present. It then
 * restores the saved hashes, skipping any whose file has no stamp. Queries match stamps by
 * inventory hash, lesson and subject, and filter them by listed, downloaded and played state.
 */
package school.gradebook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import app.util.FileUtil;

public class StampRegistry
{
	Vector stamps = new Vector();
	String dir;
	
	public StampRegistry(String dir)
	{
		this.dir = dir;
		reload();
	}
	
	public void reload()
	{
		stamps.removeAllElements();
		if (dir==null) return;
		
		addMissing();
		loadStamps();
	}
	
	private void loadStamps()
	{
		File f = new File(dir + "download.stamps");
		if (!f.exists()) return;
		
		try {
			DataInputStream din = new DataInputStream(new FileInputStream(f));
			// Reads count pairs of file name and hash, in the layout saveStamps writes.
			short count = din.readShort();
			for (int i = 0; i < count; i++)
			{
				String file = din.readUTF();
				String invHash = din.readUTF();
				DownloadStamp ds = findStamp(file);
				if (ds != null)
					ds.restoreHash(invHash);
			}
			
			din.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes only stamps that have a hash. It counts them first because the short count must come
	 * before the records.
	 */
	public void saveStamps()
	{
		try {
			DataOutputStream dout = new DataOutputStream(new FileOutputStream(dir + "download.stamps"));
			
			int count = stamps.size();
			int downloads = 0;
			
			for (int i = 0; i < count; i++)
				if (getStampAt(i).getHash()!=null)
					downloads++;
			
			dout.writeShort(downloads);
			for (int i = 0; i < count; i++)
			{
				DownloadStamp d = getStampAt(i);
				if (d.getHash()!=null)
				{
					dout.writeUTF(d.getFileName());
					dout.writeUTF(d.getHash());
				}
			}
			dout.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	private DownloadStamp getStampAt(int i)
	{
		return (DownloadStamp) stamps.elementAt(i);
	}
	
	/**
	 * Returns true when any matching stamp is downloaded; hasPending differs only in asking
	 * whether the stamp is listed.
	 */
	public boolean isDone(String inventoryHash, int subjectCode, long lessonCode)
	{
		for (int k = 0; k < stamps.size(); k++)
		{
			DownloadStamp d = getStampAt(k);
			if (d.matches(inventoryHash, lessonCode, subjectCode)
					&& d.isDownloaded()) return true;
		}
		return false;
	}
	
	public boolean hasPending(String inventoryHash, int subjectCode, long lessonCode)
	{
		for (int k = 0; k < stamps.size(); k++)
		{
			DownloadStamp d = getStampAt(k);
			if (d.matches(inventoryHash, lessonCode, subjectCode)
					&& d.isListed()) return true;
		}
		return false;		
	}
	
	/**
	 * A new name creates a stamp with the given time, while an existing one only gets its hash
	 * replaced and keeps its time. Nothing is saved here; saveStamps persists the change.
	 */
	public void setStamp(String filename, String inventoryHash, long time)
	{
		DownloadStamp s = findStamp(filename);
		if (s==null)
			stamps.add(DownloadStamp.create(filename, inventoryHash, time));
		else 
			s.setHash(inventoryHash);
	}
	
	/**
	 * Unlike setStamp, this saves at once. Unknown names are ignored.
	 */
	public void clearStamp(String name)
	{		
		DownloadStamp s = findStamp(name);
		if (s == null) return;
		
		s.clear();
		saveStamps();
	}
	
	/**
	 * Names compare without regard to case, so of two names that differ only in case the first is
	 * returned.
	 */
	public DownloadStamp findStamp(String name)
	{
		for (int i = 0; i < stamps.size(); i++)
		{
			DownloadStamp rst = getStampAt(i);
			if (rst.getFileName().equalsIgnoreCase(name))
				return rst;
		}
		
		return null;
	}

	public DownloadStamp findStamp(DownloadStamp ds)
	{
		return findStamp(ds.getFileName());
	}

	/**
	 * A stamp can enter the result through only one of the two checks below, because they differ
	 * on isDownloaded.
	 */
	public DownloadStamp[] getStampsFor(int category)
	{
		Vector v = new Vector();
		
		int count = stamps.size();
		
		for (int i = 0; i < count; i++)
		{
			DownloadStamp ds = getStampAt(i);
			if (ds.getCategory() == category)
			{
				// show attachment ONLY if not downloaded
				if (ds.isListed() && !ds.isDownloaded())
					v.addElement(ds);

				// sound: show only if sound is to be played
				if (ds.isListed() && ds.isDownloaded() && !ds.isPlayed())
					v.addElement(ds);

			}
		}

		DownloadStamp[] rst = new DownloadStamp[v.size()];
		v.copyInto(rst);
		return rst; 
	}
	
	/**
	 * WAV stamps come before PNG ones. An age equal to secAge is excluded.
	 */
	public DownloadStamp[] getStampsAfter(int secAge)
	{
		Vector v = new Vector();
		DownloadStamp[] ds;
		
		ds = getStampsFor(DownloadStamp.WAV);
		for (int i = 0; i < ds.length; i++)
			if (ds[i].getAge() > secAge)
				v.add(ds[i]);
		
		ds = getStampsFor(DownloadStamp.PNG);
		for (int i = 0; i < ds.length; i++)
			if (ds[i].getAge() > secAge)
				v.add(ds[i]);
		
		DownloadStamp[] rst = new DownloadStamp[v.size()];
		v.copyInto(rst);
		return rst;
	}
	
	/**
	 * Files that already have a stamp are only marked present, so repeated calls add no
	 * duplicates.
	 */
	public void addMissing()
	{
		String[] files = FileUtil.listFiles(dir);
		DownloadStamp s;
		
		for (int i = 0; i < files.length; i++)
		{
			s = findStamp(files[i]);
			if (s!=null)
				s.markPresent();
			else
				stamps.add(DownloadStamp.forFile(files[i]));
		}
			
	}
	
}
