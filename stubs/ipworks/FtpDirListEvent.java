// Stands in for IP*Works' ipworks.FtpDirListEvent: one entry of a directory listing made by ipworks.Ftp.
package ipworks;

import java.util.EventObject;

public class FtpDirListEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	public String dirEntry;
	public String fileName;
	public boolean isDir;
	public long fileSize;
	public String fileTime;

	public FtpDirListEvent(Object source, String dirEntry, String fileName, boolean isDir, long fileSize, String fileTime) {
		super(source);
		this.dirEntry = dirEntry;
		this.fileName = fileName;
		this.isDir = isDir;
		this.fileSize = fileSize;
		this.fileTime = fileTime;
	}
}
