package school.gradebook;

import app.util.IniFile;

public class AccessBlocker
{
	private IniFile config;
	
	public AccessBlocker(String path)
	{
		config = new IniFile(path);
	}
	
	public boolean isSerialBlocked(String sn)
	{
		if (config.getBoolean("Block All", "Block", false)) {
			return true;
		}

		String[] check = config.getKeys("Blocked SN");
		for (int i = 0; i < check.length; i++) {
			if (check[i].equalsIgnoreCase(sn)) {
				return true;
			}
		}
		return false;
	}

	public String getBlockMessage(String sn)
	{
		if (config.getBoolean("Block All", "Block", false)) {
			return config.getValue("Block All", "Msg", 
				"All Account Access Denied.");
		}

		String[] check = config.getKeys("Blocked SN");
		for (int i = 0; i < check.length; i++) {
			if (check[i].equalsIgnoreCase(sn)) {
				String msg = config.getValue("Blocked SN", check[i], "");
				// a leading '*' refers to a shared message entry
				if (msg.startsWith("*")) {
					msg = config.getValue("Blocked SN Messages", msg, 
						"Unauthorized serial number.");
				}
				return msg;
			}
		}
		return null;
	}
}
