package ipas;

import java.awt.Color;
import java.awt.Font;

/**
 * Program-wide constants: names, version, colours, fonts, timings and the
 * data files the program reads (paths relative to the program folder).
 */
public class AppConstants {

	// names and texts
	public static final String publisherName = "iPAS";
	public static final String fullProgramName = "iPAS Interactive Practice and Assessment System";
	public static final String teacherEditionTitle = "iPAS Teacher Edition";
	public static final String studentEditionTitle = "iPAS Student Edition";
	public static final String vendorSite = "www.vendor.example";
	public static final String teacherIndexUrl = "http://www.vendor.example/teacher/index.htm";
	public static final String copyrightNotice = "Copyright (c) iPAS. All rights reserved.";
	public static final String lineSeparator = "\n";
	public static final String SEPARATOR = "\n\n";

	// version
	public static final int majorVersion = 5;
	public static final int minorVersion = 1;
	public static final int patchVersion = 0;
	public static final int revision = 0;
	public static final String versionName = "5.1.0";
	public static final String versionCode = "050100";

	// product and plug-in codes (serial prefixes per edition)
	public static final String teacherProductCode = "IPT";
	public static final String studentProductCode = "IPS";
	public static final String pptProductCode = "IPL";
	public static final String teacherProgramName = "PPT";
	public static final String smictCode = "SMICT";
	public static final String vbookCode = "VBOOK";
	public static final String installationSeed = "";
	public static final String encodedData = "";

	// flags
	public static final boolean overrideSecurity = false;
	public static final int debugLevel = 0;
	public static final boolean checkForUpdates = true;

	// look
	public static final Color primaryColor = new Color(0, 51, 153);
	public static final Color grayColor = new Color(80, 80, 80);
	public static final Font titleFont = new Font("Dialog", Font.BOLD, 18);
	public static final int gridSize = 48;

	// numbers
	public static final long hourMillis = 3600000L;
	public static final long dayMillis = 24 * hourMillis;
	public static final int timeoutMillis = 10000;		// days taken off the clock for a new serial
	public static final int minSlots = 30;				// days an unkept recording or cache file lives
	public static final int maxSlots = 5;				// samples the pitch smoother averages
	public static final int offset = 0;					// default audio sync offset (ms)
	public static final int refreshSeconds = 24;		// hours until the next e-mail
	public static final int maxEmailCount = 25;
	public static final int defaultUpdateInterval = 7;	// days between update checks

	// files and folders
	public static final String settingsFile = "lib/settings/settings.ini";
	public static final String initFile = "lib/settings/init.ini";
	public static final String demoSettingsFile = "lib/settings/demo.ini";
	public static final String appendAccountFile = "lib/settings/account.ini";
	public static final String dat2CompressedFile = "lib/settings/ftp2.dat";
	public static final String ftp3File = "lib/settings/ftp3.txt";
	public static final String ftp3CompressedFile = "lib/settings/ftp3.cmp";
	public static final String pitchRecognitionFile = "lib/settings/PitchRecognition.txt";
	public static final String generalMidiFile = "lib/midi/GeneralMidi.mid";
	public static final String soundbankFile = "lib/midi/soundbank.sf2";
	public static final String fingeringsDir = "lib/fingerings/";
	public static final String archivedLessonsDir = "lib/archive/";
	public static final String pptLessonsArchive = "PPTLessons.zip";
	public static final String pptHtmlFile = "iPAS.htm";
	public static final String pptVolumePath = "/Volumes/iPAS/";
	public static final String labTagFile = "lab.tag";
	public static final String teacherTagFile = "teacher.tag";
	public static final String istExtension = ".ist";
	public static final String macExecutable = "open -n iPAS.app";
	public static final String windowsExecutable = "iPAS.exe";
}
