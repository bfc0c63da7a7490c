/*
 * Holds the product's identity constants and, when constructed, sets up session-level plugin
 * management. It creates the practice-paths helper and, only when AppConstants.overrideSecurity is
 * set, converts two plain master text files into encoded INI files. It then starts a
 * SettingsReader over the settings-store preferences and registers an AboutPanel with the event
 * dispatcher. The reader's callback can end the program when the settings disable it, records
 * update information matching BUILD_NUMBER, and copies master credentials into AppSettings.
 */
package ipas.plugins;

import app.account.AppSettings;
import app.account.MasterLookup;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.TextCodec;
import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;

import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Identification and customization information for the plugin manager.
 */

public class PptManager
{
	public static String PRODUCT_NAME = "Examplesoft 3D Performers Practice Tools";
	public static String VERSION_TEXT = "BETA v.2.0.0"; 
	
	public static String PPT_EMAIL = "pptreg@vendor.example";
	public static String MASTER_EMAIL = "mpreg@vendor.example";
	
	public static int BUILD_NUMBER = 0;
	public static int DRILL_MAJOR_VERSION = 6;
	
	// internals
	//
	private AnalyzerSession app;
	private PracticePaths key;
	/**
	 * Stays null until readUpdates finds a build range containing BUILD_NUMBER; callers of
	 * getUpdateInfo must handle null.
	 */
	private UpdateInfo updateInfo = null;

	//--------------------------------------------------------------------------------
	public class UpdateInfo
	{
		/**
		 * The three update strings in the order they appear in the entry, taken from its third,
		 * fourth and fifth items.
		 */
		String firstPart, secondPart, thirdPart;
		
		public UpdateInfo(String first, String second, String third)
		{
			firstPart = first;
			secondPart = second;
			thirdPart = third;
		}

		public String getSecondPart()
		{
			return secondPart;
		}

		public String getFirstPart()
		{
			return firstPart;
		}
		
		public String getThirdPart()
		{
			return thirdPart;
		}
	}

	//--------------------------------------------------------------------------------
	
	public PptManager(AnalyzerSession session)
	{
		app = session;
		// PracticePaths receives this manager before the settings are read.
		key = new PracticePaths(this);
		
		if (AppConstants.overrideSecurity)
            loadMasterSettings();

		// read the master settings
		//
		new SettingsReader();
		
		// register the About panel
		//
		app.getEventDispatcher().register(new AboutPanel(app));
	}
	
	private void loadMasterSettings()
	{
		// The checksum is computed from the file as loaded and stored under Licensing/Key before
		// the sections are marked and the listed entries encoded. The result is saved as a
		// separate encoded INI, and an IOException is only printed.
		if (FileUtil.exists("settings.PPT.unencrypted.txt") == true)
		{
			IniFile ini = new IniFile("settings.PPT.unencrypted.txt");
			
			// fix-up the checksum
			
			ini.putValue("Licensing", "Key", app.getTestReporter().checksumOf(ini));
			
			ini.addDirective("Licensing", true);
			ini.addDirective("Version", true);
			ini.addDirective("PlugIns", true);
			ini.addDirective("FTP", true);
			ini.addDirective("CC", true);
			ini.addDirective("MAIL", true);
			ini.addDirective("MasterSwitches", true);
			
			copyEncryptedSetting(ini, "FTP", "MastUsr");
			copyEncryptedSetting(ini, "FTP", "MastPwd");
			
			copyEncryptedSetting(ini, "CC", "MastUsr");
			copyEncryptedSetting(ini, "CC", "MastPwd");
			
			copyEncryptedSetting(ini, "Mail", "MastHst");
			copyEncryptedSetting(ini, "Mail", "MastUsr");
			copyEncryptedSetting(ini, "Mail", "MastPwd");
			copyEncryptedSetting(ini, "Mail", "MastCrt");
			
			try
			{
				ini.loadFromPathAndSave("settings.PPT.encrypted.ini");
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		// Same conversion for the second file, but every line passes through a TextCodec filter
		// and no checksum is added.
		if (FileUtil.exists("PPTMasterInfo.txt") == true)
		{
			IniFile ini = new IniFile("PPTMasterInfo.txt");
			
			ini.addDirective("System", true);
			ini.addDirective("Text", true);
			ini.addDirective("FTP", true);
			ini.addDirective("CC", true);
			ini.addDirective("Mail", true);
			
			ini.setLineFilter(new TextCodec());
			
			copyEncryptedSetting(ini, "FTP", "Usr");
			copyEncryptedSetting(ini, "FTP", "Pwd");
			
			copyEncryptedSetting(ini, "CC", "Usr");
			copyEncryptedSetting(ini, "CC", "Pwd");
			
			copyEncryptedSetting(ini, "Mail", "Hst");
			copyEncryptedSetting(ini, "Mail", "Usr");
			copyEncryptedSetting(ini, "Mail", "Pwd");
			copyEncryptedSetting(ini, "Mail", "Crt");
			
			try
			{
				ini.loadFromPathAndSave("PPTMasterInfo.ini");
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
	}
	
	private void copyEncryptedSetting(IniFile ini, String category, String item)
	{
		// Only items that exist are rewritten through setEncodedValue; missing items stay absent
		// rather than being written empty.
		String s = ini.getValue(category, item, null);
		
		if (s != null)
		{
			ini.setEncodedValue(category, item, s);
		}
	}
	
	//--------------------------------------------------------------------------------
	
	public AnalyzerSession getApp()
	{
		return app;
	}
	
	public PracticePaths getPracticePaths()
	{
		return key;
	}
	
	public UpdateInfo getUpdateInfo()
	{
		return updateInfo;
	}
	
	public class SettingsReader extends MasterLookup
	{
		public SettingsReader()
		{
			// start() is called from the constructor, so creating the reader is enough to begin
			// the lookup.
			super(app.getSettingsStore().getPreferences());
			start();
		}
		
		@Override
		public void handleSettings(IniFile ini)
		{
			// The availability check runs first, so when it exits the program, updates and
			// credentials are never applied.
			checkPptEnabled(ini);
			readUpdates(ini);
			applyMasterSettings(ini);
		}
		
		private void readUpdates(IniFile ini)
		{
			String 	s = "Updates";
			
			// Needs at least five items: minimum build, maximum build, then the three update
			// strings. For example, with "0","5",a,b,c and BUILD_NUMBER 0, 0 lies within 0..5, so
			// UpdateInfo(a,b,c) is stored. Fewer items leave updateInfo unchanged, and non-numeric
			// bounds throw NumberFormatException.
			String[] b = ini.getStringArray(s, "PPT");
			
			if (b.length < 5)
			{
				return;
			}
			
			int minBuild 	= Integer.parseInt(b[0]);
			int maxBuild 	= Integer.parseInt(b[1]);
			
			if (BUILD_NUMBER >= minBuild && BUILD_NUMBER <= maxBuild)
			{
				updateInfo = new UpdateInfo(b[2], b[3], b[4]);
			}
		}
		
		private void checkPptEnabled(IniFile ini)
		{
			// silently return
			
			if (ini.getBoolean("System", "PPTEnabled", true) == true)
				return;
			
			// A missing PPTEnabled counts as true. When it is false, the configured note is shown
			// on the skin's frame and the process exits with status 0.
			JOptionPane.showMessageDialog
			(getApp().getSkinDecorator().getFrame(), 
				ini.getValue("Text", "PPTDisabledNote", ""),
				"PPT System Offline...",
				JOptionPane.INFORMATION_MESSAGE);
			
			System.exit(0);
		}
		
		private void applyMasterSettings(IniFile ini)
		{
			// Each value is written as read, so a key absent from the INI passes null to its
			// setter.
			AppSettings settings = new AppSettings(getApp().getSettingsStore().getPreferences());
			
			settings.setMastUser(ini.getValue("FTP", "Usr", null));
			settings.setMastPassword(ini.getValue("FTP", "Pwd", null));
			
			settings.setCcMastUser(ini.getValue("CC", "Usr", null));
			settings.setCcMastPassword(ini.getValue("CC", "Pwd", null));
			
			settings.setMailMastHost(ini.getValue("MAIL", "Hst", null));
			settings.setMailMastUser(ini.getValue("MAIL", "Usr", null));
			settings.setMailMastPassword(ini.getValue("MAIL", "Pwd", null));
			settings.setMailMastCert(ini.getValue("MAIL", "Crt", null));
		}
	}

	//--------------------------------------------------------------------------------
}
