/*
 * Clears out temporary and cache files at startup and shutdown, and makes a one-time edit of the
 * Mac application bundle's info.plist. Construction runs init, which purges expired cache files
 * and deletes the temp folders. cleanUp repeats both, empties the online librarian's temp
 * directory, increments the launch count and saves preferences. patchMacJvm writes a marker under
 * "Patches" before touching the file, so once that marker is saved it returns early on later
 * calls.
 */
package ipas.licensing;

import app.util.FileUtil;
import app.util.SwingUtils;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JOptionPane;

import ipas.AppConstants;

public class SoftwarePatcher {
	private AnalyzerSession app;
	
	public SoftwarePatcher(AnalyzerSession _app) {
		app = _app;
		init();
	}
	
	public void init() {
		purgeOldTemp();
		noOp();
		deleteTempFolders();
	}
	
	public void cleanUp() {
		purgeOldTemp();
		deleteTempFolders();
		app.getOnlineLibrarian().clearTempDir();
		// The launch count rises only when cleanUp runs, and is written by the save that follows.
		app.getSettingsStore().incrementLaunchCount();
		app.getSettingsStore().savePreferences();	// write the updates
	}
	
	/**
	 * On the Mac application bundle, raises the required Java version in
	 * info.plist from 1.4 to 1.5+. The attempt is recorded in the
	 * preferences, so it is only made once.
	 */
	public void patchMacJvm(Frame fr) {
		if (!SwingUtils.isMacOs())
			return;
		String s;
		s = app.getSettingsStore().getPreferences().getValue("Patches", "SetMacJVM1.5+", null);
		if (s != null)	// patch was already attempted
			return;
		
		// if we make it beyond this point, we don't try again
		app.getSettingsStore().getPreferences().putValue("Patches", "SetMacJVM1.5+", "failed");
		// The relative path is resolved against the working directory.
		String fname = "iPAS.app/Contents/info.plist";
		File f = new File(fname);
		if (!f.exists()) {
			return;
		}
		try {
			String line = "";
			int lineCount = 0;
			// The whole file is buffered into v first, so it can be rewritten in place after
			// reading.
			BufferedReader reader = new BufferedReader(new FileReader(fname));
			BufferedWriter writer = null;
			Vector v = new Vector();
			boolean patched = false;
			while ((line = reader.readLine()) != null) {
				++lineCount;
				// Both the "1.4+" and "1.4*" forms are rewritten to "1.5+"; every other line is
				// copied unchanged.
				if (line.indexOf("<string>1.4+</string>") != -1) {
					line = line.replace("1.4+", "1.5+");
					patched = true;
				}
				if (line.indexOf("<string>1.4*</string>") != -1) {
					line = line.replace("1.4*", "1.5+");
					patched = true;
				}
				v.add(line);
			}
			
			// The file is rewritten only when some line changed; otherwise it is left as read.
			if (patched) {
				reader.close();
				writer = new BufferedWriter(new FileWriter(fname));
				for (int i = 0; i < v.size(); ++i) {
					writer.write((String)v.elementAt(i));
					writer.newLine();
				}
				writer.close();
				app.getSettingsStore().getPreferences().putValue("Patches", "SetMacJVM1.5+", "done");
				app.getSettingsStore().savePreferences();
				JOptionPane.showMessageDialog(fr, "Your iPAS software has just been modified \n" +
						"to make use of a faster Java Virtual Machine found on \n" +
						"your computer!  The changes will take effect the next \n" +
						"time you start iPAS.", "iPAS Software Manager", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Any read or write error is printed, and the marker stays "failed", so no retry
			// follows.
			e.printStackTrace();
		}
	}
	
	private void purgeOldTemp() {
		if (!FileUtil.exists(app.getPathConfig().getCacheDir()))
			new File(app.getPathConfig().getCacheDir()).mkdir();
		// Cache file names are read as a hexadecimal millisecond time before the first dot; for
		// example "ff.dat" parses to 255, which is far older than the cutoff and is deleted.
		String[] ss = FileUtil.listFiles(app.getPathConfig().getCacheDir());
		long[] timeStamp = new long[ss.length];
		int n;
		for (int i = 0; i < ss.length; ++i) {
			try {
				n = ss[i].indexOf('.');
				timeStamp[i] = Long.parseLong(ss[i].substring(0, n), 16);	// hex translation
			} catch (Exception ignored) { timeStamp[i] = 0; }
		}
		// Files whose stamp is older than now minus dayMillis times minSlots are deleted.
		long newDate = System.currentTimeMillis() - AppConstants.dayMillis * AppConstants.minSlots;	// how old is "too old"?
		for (int i = 0; i < timeStamp.length; ++i) {
			if ((timeStamp[i] < newDate) & (timeStamp[i] > 0))
				FileUtil.deleteFile(app.getPathConfig().getCacheDir() + ss[i]);
		}
	}
	
	private void noOp() {
		return;
	}
	
	public void deleteTempFolders() {
		// These relative paths are resolved against the working directory; the last two come from
		// the path configuration.
		FileUtil.deleteRecursively("lib/temp/");
		FileUtil.deleteRecursively("temp/");
		FileUtil.deleteRecursively("temptemp/");
		FileUtil.deleteRecursively(app.getPathConfig().getTempDir());
		FileUtil.deleteRecursively(app.getPathConfig().getMwtTempDir());
	}

}
