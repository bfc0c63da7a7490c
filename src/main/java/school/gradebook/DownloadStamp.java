package school.gradebook;

//--------------------------------------------------------------------------------
//	Index entry of a file: the version listed on the server (hash), the version
//	of the local copy, and whether a local copy is present
//--------------------------------------------------------------------------------

public class DownloadStamp
{
	public static int PNG = 1;
	public static int WAV = 2;
	public static int TYPE_FILE = 3;
	private static String[] EXTENSIONS = {"", ".png", ".wav", ".log"};

	private String fileName;
	private String hash = null;
	private String localHash = null;
	private long size = 0;
	private boolean present = false;

	private DownloadStamp(String fileName)
	{
		this.fileName = fileName;
	}

	public static DownloadStamp create(String fileName, String hash, long size)
	{
		DownloadStamp ds = new DownloadStamp(fileName);
		ds.hash = hash;
		ds.size = size;
		return ds;
	}

	public static DownloadStamp forFile(String fileName)
	{
		DownloadStamp ds = new DownloadStamp(fileName);
		ds.present = true;
		return ds;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 	The server version that the local copy was downloaded from.
	 */
	public String getHash()
	{
		return localHash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

	public void restoreHash(String hash)
	{
		localHash = hash;
	}

	/**
	 	Marks the listed version as downloaded.
	 */
	public void clear()
	{
		localHash = hash;
		present = true;
	}

	public void markPresent()
	{
		present = true;
	}

	public boolean exists()
	{
		return hash != null;
	}

	public boolean isListed()
	{
		return hash != null;
	}

	public boolean isValid()
	{
		return present;
	}

	public boolean isDownloaded()
	{
		return present && localHash != null;
	}

	public boolean isCurrent()
	{
		return isDownloaded() && localHash.equals(hash);
	}

	public boolean isPlayed()
	{
		return isCurrent();
	}

	public long getSize()
	{
		return size;
	}

	/**
	 	Seconds since the hex stamp that starts the name.
	 */
	public long getAge()
	{
		return (System.currentTimeMillis() - Long.parseLong(getId(), 16)) / 1000;
	}

	public int getCategory()
	{
		for (int i = EXTENSIONS.length - 1; i > 0; i--)
			if (fileName.toLowerCase().endsWith(EXTENSIONS[i])) return i;
		return 0;
	}

	public String getId()
	{
		int dot = fileName.indexOf('.');
		return dot == -1 ? fileName : fileName.substring(0, dot);
	}

	/**
	 	True for the file <hex stamp>.<user>.<png|wav|log>.
	 */
	public boolean matches(String user, long stamp, int category)
	{
		return fileName.equalsIgnoreCase(Long.toHexString(stamp) + '.' + user + EXTENSIONS[category]);
	}
}
