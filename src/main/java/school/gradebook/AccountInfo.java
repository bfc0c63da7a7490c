package school.gradebook;

import app.util.IniFile;
import app.util.KeyCodeGenerator;

import java.sql.Timestamp;

public class AccountInfo
{
	long startTime = System.currentTimeMillis();
	private IniFile config;

	public AccountInfo(String path)
	{
		config = new IniFile(path);
	}

	public int getUnusedFileExpiration()
	{
		return config.getInt("Limits", "UnusedFileExpiration", 0);
	}
	
	public String getOperatorMessage()
	{
		return config.getValue("Account", "OperatorMessage", "");
	}

	public boolean isGoodStatus()
	{
		return config.getValue("Account", "Status", "").toLowerCase().startsWith("good");
	}
	
	public boolean isExpired()
	{
		return config.getValue("Account", "Status", "").toLowerCase().startsWith("expired");
	}
	
	public String getSerialNumber()
	{
		return config.getValue("Account", "SN", "");
	}
	
	public boolean isSerialNumber(String sn)
	{
		return getSerialNumber().equalsIgnoreCase(sn);
	}

	public boolean isAccountExpired()
	{
		Timestamp created = config.getTimestamp("Account", "Created", new Timestamp(0));
		int days = config.getInt("Limits", "AccountExpire", 0);
		if (days == 0) {
			return false;
		}
		if ((created.getTime() + KeyCodeGenerator.MILLIS_PER_DAY * days) < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	public String getValidCids()
	{
		return config.getValue("Install", "ValidCIDs", "").toUpperCase();
	}
	
	public boolean isCidValid(String cid)
	{
		String cids = getValidCids();
		if (cid.equalsIgnoreCase("000")) {
			return true;
		}
		if (cids.indexOf(cid) != -1) {
			return true;
		}
		return false;
	}
	
}
