/*
 * Wraps one IniSettings store and exposes typed getters and setters grouped by INI section
 * ("Preferences", "Launch", "Registration", "PlugIns", "EMail", "FTP" and others), so callers
 * never spell section names themselves. The constructor runs a fixed startup sequence: tag-file
 * installation handling, email expiry derived from lesson folder dates, plug-in sync against the
 * script packages present, an optional archive unzip, and finally a write-permission check that
 * ends the process on failure. Most setters change only the in-memory store; values reach disk
 * when trySaveIfModified runs, either inside particular methods here or through savePreferences.
 * Plug-in records are checksums tied to the licensing serial number, so they stop matching if that
 * serial changes.
 */
package ipas.core;

import app.util.FileUtil;
import app.util.IniFile;
import app.util.PasswordSetupDialog;
import app.util.Zipper;
import ipas.AppConstants;
import ipas.account.AccountDialog;
import ipas.dialogs.IniSettings;
import ipas.licensing.AnalyzerSession;
import ipas.script.ScriptRunner;

import java.awt.Frame;
import java.io.File;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

public class Preferences {

    /**
     * Session context supplying the path configuration and test reporter used for directories and
     * product type.
     */
    private AnalyzerSession context;
    /**
     * Backing store for every value read or written here; this class keeps no other persistent
     * state.
     */
    private IniSettings prefs;
    /**
     * Parent window for the dialogs shown during installation and permission checks.
     */
    private Frame frame;

    public Preferences(Frame frame, AnalyzerSession appContext, IniSettings prefs) {
        this.prefs = prefs;
        context = appContext;
        this.frame = frame;
        // Runs first because its teacher-tag branch saves and exits the process, so none of the
        // later steps run in that case.
        checkInstallation();

        // Its email expiry change is not saved here; it reaches disk through the trySaveIfModified
        // at the end of syncPlugIns.
        updateEmailExpiry();
        syncPlugIns();

        // The archive is unzipped into the lessons folder only when the test reporter asks for
        // migration; a missing archive just makes installSettingsFile return false.
        if (context.getTestReporter().needsArchiveMigration()) {
            installSettingsFile(AppConstants.pptLessonsArchive);
        }

        // Runs last, after syncPlugIns has already tried to save, and exits the process if the
        // data folder is not writable.
        checkWritePermission();
    }

    /**
     * Prints the process environment to standard output three times, once per way of walking the
     * map.
     */
    private void dumpEnvironment() {
        Map env = System.getenv();

        System.out.println("--- Using toString() ---");
        System.out.println(env);

        System.out.println("--- Using entrySet() ---");
        for (Object o : env.entrySet()) {
            Map.Entry me = (Map.Entry) o;
            System.out.println(me.getKey() + "=" + me.getValue());
        }

        System.out.println("--- Using keySet() and foreach ---");
        for (Object o : env.keySet()) {
            String key = (String) o;
            System.out.println(key + "=" + env.get(key));
        }
    }

    /**
     * Shows an error dialog naming the user data folder and then calls System.exit(0), so nothing
     * after a failed check runs.
     */
    public void checkWritePermission() {
        if (!prefs.verifyWriteAccess()) {
            JOptionPane.showMessageDialog(frame,
            "Your computer's OS configuration is preventing you from writing to programs data folder.\n\n" +
            "Contact your computer's administrator to increase your user privileges for this folder:\n      " +
            "\"" + context.getPathConfig().getUserDataDir() + "\"",
            "Permission to write needed...", JOptionPane.ERROR_MESSAGE);

            System.exit(0);
        }
    }

    /**
     * For each of the three plug-ins, a present package leads to an enabled record and an absent
     * one to its removal; records are written only when the state differs, then everything is
     * saved once.
     */
    private void syncPlugIns() {
        // Is the package there?
        if (ScriptRunner.hasPackage("ipas.plugins")) {
            // Yes, but installed?
            if (!isPlugInEnabled(AppConstants.teacherProgramName)) // No
                enablePlugIn(AppConstants.teacherProgramName);// Okay
        }
        else { // Nope, not there
            if (isPlugInEnabled(AppConstants.teacherProgramName)) // But plug-in is
                disablePlugIn(AppConstants.teacherProgramName); // So disable
        }

        if (ScriptRunner.hasPackage("ipas.smict")) {
            if (!isPlugInEnabled(AppConstants.smictCode))
                enablePlugIn(AppConstants.smictCode);// Okay
        }
        else {
            if (isPlugInEnabled(AppConstants.smictCode))
                disablePlugIn(AppConstants.smictCode); // So disable
        }

        if (ScriptRunner.hasPackage("ipas.vbook")) {
            if (!isPlugInEnabled(AppConstants.vbookCode))
                enablePlugIn(AppConstants.vbookCode);// Okay
        }
        else {
            if (isPlugInEnabled(AppConstants.vbookCode))
                disablePlugIn(AppConstants.vbookCode); // So disable
        }

        prefs.trySaveIfModified();
    }

    public void setLabLogIn(boolean value) {
        setPrefBoolean("LabLogIn", value);
    }

    /**
     * Lab log-in is off unless the key has been stored.
     */
    public boolean isLabLogIn() {
        return getPrefBoolean("LabLogIn", false);
    }

    /**
     * Handles three cases: a lab tag file sets up lab log-in and the account, a teacher tag file
     * configures, saves and exits, and with neither tag only the offline settings import runs.
     */
    public void checkInstallation() {
        File labTagFile = new File(AppConstants.labTagFile);
        File teacherTagFile = new File(AppConstants.teacherTagFile);

        if (labTagFile.exists()) { // Lab log-in setup
            // Once an account exists the tag has done its job, so it is deleted and the one-time
            // password flag cleared so a future lab tag asks again.
            if (hasFtpAccount()) { // Lab account already setup
                labTagFile.delete();
                prefs.removeKey("Preferences", "TempPasswordAskedForLab");
            }
            else {
                setLabLogIn(true);
                setPrefBoolean("UseStudentManagerPassword", false);

                // The flag is set after the dialog, so the password prompt appears on one launch
                // only, while AccountDialog returns on every launch until hasFtpAccount becomes
                // true.
                if (!getPrefBoolean("TempPasswordAskedForLab", false)) // before creating acct
                    new PasswordSetupDialog(frame, prefs).setVisible(true);

                setPrefBoolean("TempPasswordAskedForLab", true);
                new AccountDialog(frame, context).setVisible(true);
            }
        }
        else if (teacherTagFile.exists()) {
            setLabLogIn(true);
            setPrefBoolean("UseStudentManagerPassword", true);
            // Saved explicitly because this branch ends in System.exit, so the constructor's later
            // saves never happen.
            prefs.trySaveIfModified();
            JOptionPane.showMessageDialog(frame,
                "Installation setup is complete.\n\n" +
                    "Password protection and assignment linking for this installation of iPAS will be\n" +
                    "setup by the iPAS Teacher Software after the first assignment schedule is created.",
                "iPAS Security",
                JOptionPane.INFORMATION_MESSAGE);

            teacherTagFile.delete();
            // Called here because the exit skips the call at the end; UseStudentManagerPassword
            // was just set true, so the import goes ahead whenever the offline file exists.
            importOfflineSettings();
            System.exit(0);
        }

        importOfflineSettings();
    }

    /**
     * Copies the User p, q and a values from the INI file named by FTP/OfflineSettings into this
     * store, but only under UseStudentManagerPassword and only if that file exists.
     */
    private void importOfflineSettings() {
        if (!getPrefBoolean("UseStudentManagerPassword", false)) {
            return;
        }

        String fileLocation = prefs.getValue("FTP", "OfflineSettings", null);
        if (fileLocation == null) {
            return;
        }

        File offlineFile = new File(fileLocation);
        if (!offlineFile.exists()) {
            return;
        }

        IniFile file = new IniFile(fileLocation);
        String password = file.getValue("User", "p", null);
        String question = file.getValue("User", "q", null);
        String answer = file.getValue("User", "a", null);

        // Each key is copied only when present, so a key missing from the offline file leaves the
        // existing value in place.
        if (password != null) {
            prefs.putValue("User", "p", password);
        }
        if (question != null) {
            prefs.putValue("User", "q", question);
        }
        if (answer != null) {
            prefs.putValue("User", "a", answer);
        }

        prefs.trySaveIfModified();
    }

    /**
     * Builds a map from product code to version by reading series.ini in each lessons subfolder.
     */
    public Hashtable getSeriesVersions() {
        Hashtable allVersions = new Hashtable();

        String[] outfiles = FileUtil.listSubdirectories(context.getPathConfig().getLessonsDir());

        for (int i = 0; i < outfiles.length; i++) {
            // Plain concatenation, so the lessons directory value is expected to end with a
            // separator.
            String path = context.getPathConfig().getLessonsDir() + outfiles[i];

            if (FileUtil.isDirectory(path)) {
                IniFile iniFile = new IniFile(path + "/series.ini");
                String version = iniFile.getValue("Settings", "Version", null);
                String productCode = iniFile.getValue("Settings", "Product Code", null);

                // Folders whose series.ini lacks either value are skipped; if two folders share a
                // product code, the one listed later overwrites the earlier entry.
                if (version == null || productCode == null) {
                    continue;
                }

                allVersions.put(productCode, version);
            }
        }

        return allVersions;
    }

    /**
     * Same scan as getSeriesVersions, but each product code maps to its folder path with a
     * trailing slash.
     */
    public Hashtable getSeriesPaths() {
        Hashtable allVersions = new Hashtable();

        String[] outfiles = FileUtil.listSubdirectories(context.getPathConfig().getLessonsDir());

        for (int i = 0; i < outfiles.length; i++) {
            String path = context.getPathConfig().getLessonsDir() + outfiles[i];

            if (FileUtil.isDirectory(path)) {
                IniFile iniFile = new IniFile(path + "/series.ini");
                String version = iniFile.getValue("Settings", "Version", null);
                String productCode = iniFile.getValue("Settings", "Product Code", null);

                if (version == null || productCode == null) {
                    continue;
                }

                allVersions.put(productCode, path + "/");
            }
        }

        return allVersions;
    }

    public boolean isUpdateDue() {
        // Disabling update checks makes this false no matter what the schedule says.
        if (!getPrefBoolean("CheckUpdates", true)) {
            return false;
        }
        // With no stored NextUpdate the default is the epoch, so a first check is due at once.
        Timestamp nextUpdate = prefs.getTimestamp("Preferences", "NextUpdate", new Timestamp(0));
        return (new Timestamp(System.currentTimeMillis())).after(nextUpdate);
    }

    // A negative value turns update checks off
    public void scheduleUpdateCheck(float daysForward) {
        // A negative value only clears CheckUpdates and leaves any stored NextUpdate as it is.
        if (daysForward < 0) {
            setCheckUpdates(false);
        }
        else {
            // The float product is truncated to whole milliseconds; for example 0.5 days sets
            // NextUpdate to now plus half of dayMillis.
            int interval = new Float(daysForward * AppConstants.dayMillis).intValue();
            prefs.setTimestamp("Preferences", "NextUpdate",
                new Timestamp(interval + System.currentTimeMillis()));
        }
        prefs.trySaveIfModified();
    }

    /**
     * Uses the stored CheckUpdateInterval or the default, so a stored negative interval turns
     * checks off.
     */
    public void resetUpdateSchedule() {
        scheduleUpdateCheck(getPrefInt("CheckUpdateInterval", AppConstants.defaultUpdateInterval));
    }

    public void setCheckUpdates(boolean state) {
        setPrefBoolean("CheckUpdates", state);
    }

    /**
     * The setPref and getPref accessors from here down to getPrefInt all read and write the
     * "Preferences" section.
     */
    public void setPrefBoolean(String key, boolean value) {
        prefs.setBoolean("Preferences", key, value);
    }

    public void setPrefLong(String key, long value) {
        prefs.setLong("Preferences", key, value);
    }

    public void setPrefInt(String key, int value) {
        prefs.setInt("Preferences", key, value);
    }

    public void setPrefString(String key, String value) {
        prefs.putValue("Preferences", key, value);
    }

    public void setPrefStrings(String key, String[] value) {
        prefs.setStringArray("Preferences", key, value);
    }

    public String[] getPrefStrings(String key) {
        return prefs.getStringArray("Preferences", key);
    }

    public String getPrefString(String key, String defaultValue) {
        return prefs.getValue("Preferences", key, defaultValue);
    }

    public boolean getPrefBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean("Preferences", key, defaultValue);
    }

    public int getPrefInt(String key, int defaultValue) {
        return prefs.getInt("Preferences", key, defaultValue);
    }

    public Timestamp getLaunchTime() {
        // Reads as the epoch when no launch time has been recorded.
        return prefs.getTimestamp("Launch", "Time", new Timestamp(0));
    }

    public void recordLaunchTime() {
        prefs.setTimestamp("Launch", "Time", new Timestamp(System.currentTimeMillis()));
    }

    public void clearLaunchTime() {
        prefs.removeKey("Launch", "Time");
    }

    public boolean isRedirectTo(String section) {
        // A missing Redirect value counts as "INITIAL", and the comparison ignores case.
        return prefs.getValue("Launch", "Redirect", "INITIAL").
            equalsIgnoreCase(section);
    }

    public void setRedirect(String section) {
        prefs.putValue("Launch", "Redirect", section);
    }

    /**
     * Updates only the in-memory count; it is not saved here.
     */
    public void incrementLaunchCount() {
        int count = prefs.getInt("Launch", "Runs", 0);
        count++;
        prefs.setInt("Launch", "Runs", count);
    }

    public boolean hasLaunched() {
        // True once the Runs counter has been incremented at least once.
        if (prefs.getInt("Launch", "Runs", 0) > 0) {
            return true;
        }
        return false;
    }

    public boolean isRegistrationSent() {
        return prefs.getBoolean("Registration", "Sent", false);
    }

    /**
     * The Registration accessors pass keys straight through to the "Registration" section.
     */
    public void setRegistrationString(String key, String value) {
        prefs.putValue("Registration", key, value);
    }

    public void setRegistrationBoolean(String key, boolean value) {
        prefs.setBoolean("Registration", key, value);
    }

    public void setRegistrationTime(String key, Timestamp value) {
        prefs.setTimestamp("Registration", key, value);
    }

    public String getRegistrationString(String key, String defaultValue) {
        return prefs.getValue("Registration", key, defaultValue);
    }

    public boolean getRegistrationBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean("Registration", key, defaultValue);
    }

    public Timestamp getRegistrationTime(String key, Timestamp defaultValue) {
        return prefs.getTimestamp("Registration", key, defaultValue);
    }

    public void clearRegistrationKey(String key) {
        prefs.removeKey("Registration", key);
    }

    public String getRecentPath(String key, String defaultValue) {
        return prefs.getValue("Recent Paths", key, defaultValue);
    }

    public void setRecentPath(String key, String value) {
        prefs.putValue("Recent Paths", key, value);
    }

    public void clearRecentPaths() {
        // Removes every recent path at once by dropping the whole section.
        prefs.removeSection("Recent Paths");
    }

    /**
     * Sums the checksums of the plug-in name and of the licensing SN, using "" when no SN is
     * stored, so the record depends on both.
     */
    private int computePlugInKey(String name) {
        return IniSettings.checksum(name) +
            IniSettings.checksum(prefs.getValue("Licensing", "SN", ""));
    }

    public boolean isPlugInEnabled(String name) {
        // A plug-in counts as enabled only when its stored int equals the freshly computed key; a
        // missing entry reads as 0.
        if (prefs.getInt("PlugIns", name, 0) == computePlugInKey(name)) {
            return true;
        }

        return false;
    }

    /**
     * Always returns "Standard Plug-In Tool Set" first, followed by each PlugIns key whose value
     * matches its computed key; with no PlugIns keys only that first entry is returned.
     */
    public String[] getEnabledPlugIns() {
        Vector vantage = new Vector();
        vantage.addElement("Standard Plug-In Tool Set");
        String[] outfits = prefs.getKeys("PlugIns");

        if (outfits != null) {
            for (int i = 0; i < outfits.length; i++) {
                String key = outfits[i];

                if (prefs.getInt("PlugIns", key, 0) == computePlugInKey(key)) {
                    vantage.add(key);
                }
            }
        }

        String[] plugIns = new String[vantage.size()];
        vantage.copyInto(plugIns);
        return plugIns;
    }

    public void enablePlugIn(String name) {
        prefs.setInt("PlugIns", name, computePlugInKey(name));
    }

    public void disablePlugIn(String name) {
        // Removing the key is enough to disable, since isPlugInEnabled then reads the default 0.
        prefs.removeKey("PlugIns", name);
    }

    public void setPrompt(String key, boolean value) {
        prefs.setBoolean("Prompts", key, value);
    }

    public boolean isPromptEnabled(String key) {
        // Prompts are on by default, so clearPrompts turns every prompt back on.
        return prefs.getBoolean("Prompts", key, true);
    }

    public void clearPrompts() {
        prefs.removeSection("Prompts");
    }

    /**
     * Checks whether a message is snoozed until a time that is still in the future
     *
     * @param message The message to check for snoozing
     * @return True if snoozing is occurring
     */
    public boolean isMessageSnoozed(String message) {
        Timestamp zero = new Timestamp(0);

        Timestamp snooze = prefs.getTimestamp(
            "Pygraphics Messages", message, zero);

        // The epoch default stands for "never snoozed", so a message without an entry is not
        // snoozed.
        if (snooze.equals(zero)) {
            return false;
        }

        // The snooze runs out once the stored time passes; the entry stays in the store but no
        // longer counts.
        if (snooze.after(new Timestamp(System.currentTimeMillis()))) {
            return true;
        }

        return false;
    }

    /**
     * Snoozes a message for a number of days
     *
     * @param message The message to snooze
     * @param days    How many days the message will be snoozed
     */
    public void snoozeMessage(String message, int days) {
        // For example, days = 3 stores a time 3 × dayMillis milliseconds after now.
        long length = days * AppConstants.dayMillis;
        Timestamp snooze = new Timestamp(System.currentTimeMillis() + length);

        prefs.setTimestamp("Pygraphics Messages", message, snooze);
    }

    /**
     * Sets the email expiry to one year after the newest lessons subfolder modification time,
     * leaving the stored value alone when there is no such folder or the directory cannot be
     * listed.
     */
    private void updateEmailExpiry() {
        long emailExpiryBase = 0;
        File[] files = new File(context.getPathConfig().getLessonsDir()).listFiles();
        if (files == null) {
            return;
        }

        // Exclude the date for the Custom Lessons directory...
        for (int i = 0; i < files.length; i++) {
            // Custom Lessons is skipped in any letter case, so editing custom content does not
            // push the expiry forward.
            if (files[i].isDirectory() && !files[i].getName().equalsIgnoreCase("Custom Lessons") &&
                (files[i].lastModified() > emailExpiryBase)) {
                emailExpiryBase = files[i].lastModified();
            }
        }

        if (emailExpiryBase != 0) {
            // Not saved here; the constructor's later trySaveIfModified writes it.
            prefs.setLong("EMail", "EXP", emailExpiryBase + (AppConstants.dayMillis * 365L));
        }
    }

    public void setEmailExpiry(long time) {
        prefs.setLong("EMail", "EXP", time);
    }

    public long getEmailExpiry() {
        return prefs.getLong("EMail", "EXP", 0);
    }

    public java.sql.Timestamp getEmailTime() {
        // With no stored time the current time is returned, so an unscheduled email reads as due
        // now.
        return prefs.getTimestamp("EMail", "Time", new Timestamp(System.currentTimeMillis()));
    }

    public void scheduleEmailTime() {
        // The next email time is now plus refreshSeconds multiplied by hourMillis milliseconds.
        long futureTime = (AppConstants.refreshSeconds * AppConstants.hourMillis) + System.currentTimeMillis();
        Timestamp time = new Timestamp(futureTime);
        prefs.setTimestamp("EMail", "Time", time);
    }

    public boolean isEmailCountExceeded() {
        // Exceeded only when the count is strictly greater than the maximum, so reaching the
        // maximum is still allowed.
        if (prefs.getInt("EMail", "Count", 0) > AppConstants.maxEmailCount) {
            return true;
        }
        return false;
    }

    public String getEmailString(String key, String defaultValue) {
        return prefs.getValue("EMail", key, defaultValue);
    }

    public void setEmailString(String key, String value) {
        prefs.putValue("EMail", key, value);
    }

    public void resetEmailCount() {
        prefs.setInt("EMail", "Count", 0);
    }

    public void incrementEmailCount() {
        int count = prefs.getInt("EMail", "Count", 0);
        count++;
        prefs.setInt("EMail", "Count", count);
        // Unlike the launch counter, this count is saved right away.
        prefs.trySaveIfModified();
    }

    public boolean isFtpCheckDue() {
        // Reads the run counter and stores it plus one, so every call advances it even when the
        // answer is false.
        long runs = prefs.getLong("FTP", "Run", 0);
        prefs.setLong("FTP", "Run", runs + 1);

        // Tests the value from before the increment: calls that read 0, 20, 40 and so on return
        // true, so the first call is always due.
        if (runs % 20 == 0) {
            return true;
        }

        return false;
    }

    /**
     * The account is stored as user.domain and split at the first dot; for example "u1.d1.x" gives
     * domain "d1.x" and user part "u1".
     */
    public String getFtpDomain() {
        String account = prefs.getValue("FTP", "Account", null);

        if (account == null) {
            return null;
        }

        int dot = account.indexOf('.');

        return account.substring(dot + 1);
    }

    public String getFtpUserPart() {
        String account = prefs.getValue("FTP", "Account", null);

        if (account == null) {
            return null;
        }

        int dot = account.indexOf('.');

        return account.substring(0, dot);
    }

    public String getEncodedAccount() {
        // Returns null when no account is stored.
        if (hasFtpAccount()) {
            return FileUtil.encodeName(getStoredAccount());
        }

        return null;
    }

    public String getStoredAccount() {
        String account = prefs.getValue("FTP", "Account", null);

        if (account == null) {
            return null;
        }

        // The stored value passes through FileUtil.encodeName before being returned.
        return FileUtil.encodeName(account);
    }

    public boolean hasFtpAccount() {
        // True whenever an FTP/Account value is stored.
        return getStoredAccount() != null;
    }

    public void setFtpAccount(String user, String domain, boolean schoolLock) {
        // Either part being null clears the stored account instead of writing it.
        if (user == null | domain == null) {
            clearFtpAccount();
        }
        else {
            // Both parts are trimmed and joined with a dot, the form getFtpDomain and
            // getFtpUserPart split again.
            prefs.putValue("FTP", "Account", user.trim() + '.' + domain.trim());
        }

        // The home account is set from the stored value just written or cleared, and SchoolLock is
        // written in every case.
        setHomeAccount(getStoredAccount());

        prefs.setBoolean("FTP", "SchoolLock", schoolLock);
    }

    public void setFtpAccountUnlocked(String user, String domain) {
        setFtpAccount(user, domain, false);
    }

    public boolean isSchoolLocked() {
        return prefs.getBoolean("FTP", "SchoolLock", false);
    }

    public void clearFtpAccount() {
        prefs.removeKey("FTP", "Account");
    }

    public void setFtpUser(String user) {
        prefs.putValue("FTP", "User", user);
    }

    public void setFtpPassword(String password) {
        prefs.putValue("FTP", "Password", password);
    }

    public String getFtpUser() {
        return prefs.getValue("FTP", "User", "");
    }

    public String getFtpPassword() {
        return prefs.getValue("FTP", "Password", "");
    }

    public void setFtpAutoFillPassword(boolean value) {
        prefs.setBoolean("FTP", "AutoFillPassword", value);
    }

    public void setFtpSid(String sid) {
        prefs.putValue("FTP", "SID", sid);
    }

    public String getFtpSid() {
        // Defaults to the literal "aa" when no SID is stored.
        return prefs.getValue("FTP", "SID", "aa");
    }

    public String getOfflineMirrorPath() {
        // Appends the stored relative OfflineMirror value to the user data folder;
        // hasOfflineMirror reports whether that key is present.
        return context.getPathConfig().getUserDataDir() +
            prefs.getValue("FTP", "OfflineMirror", null);
    }

    public String getLocalPath() {
        // Falls back to "temp/" under the user data folder.
        return context.getPathConfig().getUserDataDir() +
            prefs.getValue("FTP", "LocalPath", "temp/");
    }

    public boolean hasOfflineMirror() {
        return prefs.getValue("FTP", "OfflineMirror", null) != null;
    }

    public void setHomeAccount(String account) {
        prefs.putValue("Accounts", "home1", account);
    }

    public void recordAssignCheck(String assignmentName) {
        // Each assignment gets its own key, prefixed with LastAssignCheck: inside the FTP section.
        String key = "LastAssignCheck:" + assignmentName;
        Timestamp now = new Timestamp(System.currentTimeMillis());
        prefs.setTimestamp("FTP", key, now);
    }

    public Timestamp getAssignCheck(String assignmentName) {
        String key = "LastAssignCheck:" + assignmentName;
        // With no recorded check the current time is returned, so an unchecked assignment reads as
        // checked just now.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        return prefs.getTimestamp("FTP", key, now);
    }

    public String getFirewallString(String key, String defaultValue) {
        return prefs.getValue("Firewall", key, defaultValue);
    }

    public String getFirewallValue(String key, String defaultValue) {
        // Unlike getFirewallString, the value passes through getDecodedValue, while
        // setFirewallValue writes the raw string.
        return prefs.getDecodedValue("Firewall", key, defaultValue);
    }

    public void setFirewallValue(String key, String value) {
        prefs.putValue("Firewall", key, value);
    }

    public void setAnalyzerString(String key, String value) {
        prefs.putValue("Analyzers", key, value);
    }

    public String getAnalyzerString(String key, String def) {
        return prefs.getValue("Analyzers", key, def);
    }

    public int getAnalyzerInt(String key, int def) {
        return prefs.getInt("Analyzers", key, def);
    }

    public boolean getAnalyzerBoolean(String key, boolean def) {
        return prefs.getBoolean("Analyzers", key, def);
    }

    public String[] getAnalyzerStrings(String key) {
        return prefs.getStringArray("Analyzers", key);
    }

    public boolean isSelfTest() {
        return prefs.getBoolean("Analyzers", "SelfTest", false);
    }

    public String getPublisherRoot() {
        return prefs.getValue("VBook", "PywarePublisherRoot", "");
    }

    public String getPublisherRootUrl() {
        // Joins domain and path with a slash; with neither stored the result is just "/".
        return prefs.getValue("VBook", "PublisherRootDomain", "") + '/' +
            prefs.getValue("VBook", "PublisherRootPath", "");
    }

    public boolean isVendorLicense() {
        // Compares the lower-cased licensing name with "py", so letter case does not matter.
        return (prefs.getValue("Licensing", "Name", "")).toLowerCase().equals("py");
    }

    public boolean isBetaBuild() {
        return prefs.getInt("Version", "BetaBuild", 0) > 0;
    }

    public static boolean isJava6OrLater() {
        String java = System.getProperty("java.version");
        // Compares the version property with "1.6.0" as text, using String.compareTo.
        if (java.compareTo("1.6.0") >= 0) {
            return true;
        }
        return false;
    }

    public String getHelpUrl() {
        // The value comes from a constant picked by product type, with publisherName for any type
        // other than PHASE_0 and PHASE_1.
        if (context.getTestReporter().getProductType() == IniSettings.PHASE_0) {
            return AppConstants.teacherEditionTitle;
        }

        if (context.getTestReporter().getProductType() == IniSettings.PHASE_1) {
            return AppConstants.studentEditionTitle;
        }

        return AppConstants.publisherName;
    }

    public boolean isTestFlagSet(String key) {
        return prefs.getBoolean("Testing", key, false);
    }

    public void setTestFlag(String key, boolean value) {
        prefs.setBoolean("Testing", key, value);
    }

    public boolean isLabEdition() {
        return context.getTestReporter().getProductType() == IniSettings.PHASE_2;
    }

    /**
     * Unzips an archive from the archived lessons folder into the lessons folder and then deletes
     * it, so each archive is installed only once.
     */
    public boolean installSettingsFile(String fileName) {
        try {
            String path = AppConstants.archivedLessonsDir + fileName;
            if (!FileUtil.exists(path)) {
                return false;
            }
            new Zipper().unzip(path, context.getPathConfig().getLessonsDir());
            // Deleted only after a successful unzip; if the unzip throws, the method returns false
            // and the archive stays for a later attempt.
            FileUtil.deleteFile(path);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    public String getAppVersion() {
        return prefs.getValue("Version", "AppVer", "0.0.0");
    }

    public boolean isInstallTimestampChanged() {
        // A missing timestamp file counts as changed.
        File installTimestamp = new File(context.getPathConfig().getLibRoot() + "install.timestamp");

        if (!installTimestamp.exists()) {
            return true;
        }

        // The stored default of -1 matches no real modification time, so an install that was never
        // recorded also counts as changed.
        if (installTimestamp.lastModified() !=
            prefs.getLong("Version", "install.timestamp", -1)) {
            return true;
        }

        return false;
    }

    public void saveInstallTimestamp() {
        // File.lastModified returns 0 when the file is missing, and that 0 is what gets stored
        // then.
        prefs.setLong("Version", "install.timestamp",
            (new File(context.getPathConfig().getLibRoot() + "install.timestamp")).lastModified());
        prefs.trySaveIfModified();
    }

    public void savePreferences() {
        prefs.trySaveIfModified();
    }

    public IniSettings getPreferences() {
        return prefs;
    }

    public float getRecordingSampleRate() {
        // The stored value is an int widened to float, defaulting to 22050.
        return prefs.getInt("Players", "RecordingSampleRate", 22050);
    }

    public int getVideoBufferSize() {
        return prefs.getInt("Players", "VideoBufferSize", 9000);
    }

    private String replaceHostWithIp(String url) {
        String ip = prefs.getValue("MasterSwitches", "IP", null);
        String host = prefs.getValue("MasterSwitches", "Host", null);
        if (ip == null || host == null || !url.contains(host)) {
            return url;
        }
        return url.replace(host, ip);
    }

    public String getHomeUrl() {
        // Each URL getter passes a fixed address through replaceHostWithIp, so the MasterSwitches
        // settings can redirect them all.
        return replaceHostWithIp("http://www.vendor.example");
    }

    public String getEnhancementInfoUrl() {
        return replaceHostWithIp("http://www.vendor.example/3DPPT/EnhancementInformation.htm");
    }

    public String getMarchPadHelpUrl() {
        return replaceHostWithIp("http://www.vendor.example/3DPPT/MarchPadHelp.htm");
    }

    public String getKeyPadHelpUrl() {
        return replaceHostWithIp("http://www.vendor.example/3DPPT/KeyPadHelp.htm");
    }
}
