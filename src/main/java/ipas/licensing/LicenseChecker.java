package ipas.licensing;

import app.account.ServerConfig;
import app.sports.model.LicenseKey;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.MacAddress;
import app.util.PasswordDialog;
import app.util.SwingUtils;
import ipas.AppConstants;
import ipas.core.Preferences;
import ipas.dialogs.ActivationDialog;
import ipas.dialogs.IniSettings;
import ipas.ui.LicenseDialog;

import java.awt.Frame;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * LicenseChecker encapsulates the behavior of manipulating, changing or
 * displaying information about the currently active program license.
 */

public class LicenseChecker {
    private boolean unrestricted = false;
    private boolean cdMissing = false;

    private IniSettings store;
    private AnalyzerSession settings;
    private Frame parentFrame;

    public LicenseChecker(Frame target, AnalyzerSession sm, IniSettings store) {
        this.store = store;
        this.settings = sm;
        this.parentFrame = target;
    }

    /**
     * Executes the software licensing tasks required at startup.
     */
    public void runStartupChecks() {
        // Pending-registration rewrites run before the integrity check, and each ends in
        // saveLicense, so the key is recomputed before it is compared.
        handlePendingRegistration();
        checkIntegrity();
        // In the lab edition this only sets cdMissing, which isActive reads later; other editions
        // exit here.
        checkInstallerCd();
        // Runs before anything is written to the licensing section, so declining the license exits
        // without recording an install.
        ensureLicenseAccepted();
        initInstallation();
        generateSerialNumber();
        // Runs after initInstallation, so a first install has already stored the MAC addresses it
        // is compared against.
        checkComputerMoved();
        checkLicenseExpiry();
    }

    /**
     * Checks the student manager password.
     *
     * @return whether the user knows the password.
     */
    public boolean checkStudentPassword() {
        PasswordDialog pd = new PasswordDialog(parentFrame, store);
        // The forgot option is shown only while the student manager password preference is off.
        pd.setForgotVisible(!settings.getSettingsStore().getPrefBoolean("UseStudentManagerPassword", false));
        return pd.checkAccess();
    }

    private void handlePendingRegistration() {
        // In security override mode, reset the expiration date and save the
        // registration info again.

        if (AppConstants.overrideSecurity) {
            // A debug level of 0 clears DDate, meaning no expiry; any other level sets the expiry
            // that many days from now.
            if (AppConstants.debugLevel == 0) {
                store.putValue("Licensing", "DDate", "");
            } else {
                setExpiryDays(AppConstants.debugLevel);
            }

            // Fill in the FTP information that's missing.
            if (FileUtil.exists(AppConstants.ftp3File)) {
                ServerConfig.loadInto(AppConstants.ftp3File, AppConstants.copyrightNotice);
            }

            saveLicense();
            parentFrame.getToolkit().beep();
        }
    }

    private void checkIntegrity() {
        // The stored key must match the checksum of the current licensing fields; on a mismatch
        // the program exits.
        if (!isKeyValid()) {
            JOptionPane.showMessageDialog(
                    parentFrame,
                    new StringBuilder(String.valueOf(settings.getSettingsStore().getHelpUrl())).append(" secured information appears to have been altered.").toString());
            System.exit(0);
        }
    }

    /**
     * Checks whether the CD is in the drive, or exits if it isn't.
     */
    private void checkInstallerCd() {
        // The CD is required only when security bit LEVEL_1 is set.
        if (isSecurityBitSet(IniSettings.LEVEL_1) && !isInstallerCdPresent()) {

            if (settings.getSettingsStore().isLabEdition()) {
                JOptionPane.showMessageDialog(parentFrame,
                        "This installation of Performer's Practice Tools needs the original installer CD in the drive to operate.");
                cdMissing = true;
            } else {
                JOptionPane.showMessageDialog(parentFrame,
                        "This installation of iPAS needs the original installer CD in the drive to run.");
                System.exit(0);
            }

        }
    }

    private void checkLicenseExpiry() {
        // Check for expiration if there's a date set there.
        long day = store.getLong("Licensing", "3DDDate", 0);
        if (day == 0) {
            return;
        }

        Date dexpiry = new Date(day);
        if (dexpiry.before(new Date(System.currentTimeMillis()))) {
            // Zeroing the date means the expiry message is shown at only one startup.
            store.setInt("Licensing", "3DDDate", 0);
            store.trySaveIfModified();
            JOptionPane.showMessageDialog(parentFrame, "The purchase of " + AppConstants.fullProgramName + " has expired.");
        }
    }

    private void checkComputerMoved() {
        if (!isSecurityBitSet(IniSettings.LEVEL_6)) {
            return;
        }

        // Passes if any current adapter matches any address recorded at install time.
        if (MacAddress.matchesAnyMac(store.getStringArray("Licensing", "MADDR"))) {
            return;
        }

        JOptionPane.showMessageDialog(parentFrame, "This installation of iPAS appears to have been moved to a different computer.");
        System.exit(0);
    }

    private void ensureLicenseAccepted() {
        Preferences settingsStore = settings.getSettingsStore();

        if (!settingsStore.getPrefBoolean("License", false)) {
            // Display the license only once.
            LicenseDialog ld = new LicenseDialog(parentFrame);
            if (!ld.confirm()) {
                System.exit(0);
            }
            settingsStore.setPrefBoolean("License", true);
            settingsStore.savePreferences();
        }
    }

    private void initInstallation() {
        // The install date marks a finished install; once set, the addresses recorded here are
        // never rewritten.
        if (hasInstallDate()) {
            return;
        }

        // Store the mac addresses of the computer on which iPAS has been
        // installed.
        store.setStringArray("Licensing", "MADDR", MacAddress.getMacAddresses());
        saveLicense();

        // On this path the install date is not set here, so unless something else sets it, this
        // block runs again at the next start.
        if (isSecurityBitSet(IniSettings.LEVEL_5)) {
            if (settings.getSettingsStore().isLabEdition()) {
                // Lab edition skips activation.
                return;
            }
            new ActivationDialog(parentFrame, settings).showDialog();
        } else {
            setInstallDate(true);
        }
    }

    /**
     * Sets or clears the install date.
     *
     * @param installed set the install date to today
     */
    public void setInstallDate(boolean installed) {
        if (installed) {
            store.setTimestamp("Licensing", "InstallDate", new Timestamp(System.currentTimeMillis()));
        } else {
            store.putValue("Licensing", "InstallDate", "");
        }
        saveLicense();
    }

    private void generateSerialNumber() {
        // An existing serial number is never replaced.
        if (getSerialNumber().length() > 0) {
            return;
        }

        if (!isSecurityBitSet(IniSettings.LEVEL_4)) {
            // Don't create a serial number if it's not already there, and it
            // isn't part of the security requirements.
            return;
        }

        // A base 35 number built from the current time minus an offset, in
        // milliseconds, with 0's replaced by 1's and O's replaced by X's.
        String serialNumberString = Long.toString(System.currentTimeMillis() - AppConstants.timeoutMillis * AppConstants.dayMillis, 35).toUpperCase();
        serialNumberString = serialNumberString.replace('0', '1');
        serialNumberString = serialNumberString.replace('O', 'X');

        store.putValue("Licensing", "SN", serialNumberString);
        saveLicense();
    }

    /**
     * Same computation as checksum(), but over any IniFile; the field list and defaults must stay
     * identical in both, or keys computed by one fail in the other.
     */
    public String checksumOf(IniFile iReg) {

        // Get an estimate of the important elements of the rest of the file.
        int estimate = IniSettings.checksum(iReg.getValue("Licensing", "Name", "untitled"))
                + IniSettings.checksum(iReg.getValue("Licensing", "SN", "xxxxx"))
                + IniSettings.checksum(iReg.getValue("Licensing", "SNPrefix", "xxxx"))
                + IniSettings.checksum(iReg.getValue("Licensing", "Encryptor", "0"))
                + IniSettings.checksum(iReg.getValue("Licensing", "Restrictions", "xxxxxxxx"))
                + IniSettings.checksum(iReg.getValue("Licensing", "Security", "xxxxxxxx"))
                + IniSettings.checksum(iReg.getValue("Licensing", "InstallDate", "date"))
                + IniSettings.checksum(iReg.getValue("Licensing", "DDate", "date"))
                + IniSettings.checksum(iReg.getValue("Licensing", "ComputerID", "xxx"))
                + IniSettings.checksum(iReg.getValue("Licensing", "BlockDate", ""))
                + IniSettings.checksum(iReg.getValue("Licensing", "VAR", ""))
                + IniSettings.checksum(iReg.getValue("Licensing", "MADDR", ""))
                + IniSettings.checksum(iReg.getValue("Licensing", "3DDDate", ""));

        // Disguise the important fields of the file.
        char csum1 = (char) new Long(Math.round(estimate * 1.2) % 26 + 65).byteValue();
        // For a non-negative sum each character is a capital letter. For example, an estimate of
        // 100 gives 120 % 26 = 16 ('Q'), 140 % 26 = 10 ('K') and 180 % 26 = 24 ('Y'), so "QKY".
        char csum2 = (char) new Long(Math.round(estimate * 1.4) % 26 + 65).byteValue();
        char csum3 = (char) new Long(Math.round(estimate * 1.8) % 26 + 65).byteValue();

        return new StringBuilder().append(csum1).append(csum2).append(csum3).toString();
    }

    /**
     * Only the fields listed here affect the key; changing any other field leaves isKeyValid
     * unaffected.
     */
    private String checksum() {

        // Get an estimate of the important elements of the rest of the file.
        int estimate = IniSettings.checksum(store.getValue("Licensing", "Name", "untitled"))
                + IniSettings.checksum(store.getValue("Licensing", "SN", "xxxxx"))
                + IniSettings.checksum(store.getValue("Licensing", "SNPrefix", "xxxx"))
                + IniSettings.checksum(store.getValue("Licensing", "Encryptor", "0"))
                + IniSettings.checksum(store.getValue("Licensing", "Restrictions", "xxxxxxxx"))
                + IniSettings.checksum(store.getValue("Licensing", "Security", "xxxxxxxx"))
                + IniSettings.checksum(store.getValue("Licensing", "InstallDate", "date"))
                + IniSettings.checksum(store.getValue("Licensing", "DDate", "date"))
                + IniSettings.checksum(store.getValue("Licensing", "ComputerID", "xxx"))
                + IniSettings.checksum(store.getValue("Licensing", "BlockDate", ""))
                + IniSettings.checksum(store.getValue("Licensing", "VAR", ""))
                + IniSettings.checksum(store.getValue("Licensing", "MADDR", ""))
                + IniSettings.checksum(store.getValue("Licensing", "3DDDate", ""));

        // Disguise the important fields of the file.
        char csum1 = (char) new Long(Math.round(estimate * 1.2) % 26 + 65).byteValue();
        char csum2 = (char) new Long(Math.round(estimate * 1.4) % 26 + 65).byteValue();
        char csum3 = (char) new Long(Math.round(estimate * 1.8) % 26 + 65).byteValue();

        return new StringBuilder().append(csum1).append(csum2).append(csum3).toString();
    }

    private boolean isInstallerCdPresent() {
        // Look for the installer file on every drive letter.
        if (!SwingUtils.isMacOs()) {
            StringBuffer cd = new StringBuffer("C:\\" + AppConstants.pptHtmlFile);
            // Drives C through Z are tried in order by replacing the first character of the path;
            // A and B are not searched.
            StringBuffer drives = new StringBuffer("CDEFGHIJKLMNOPQRSTUVWXYZ");
            for (int i = 0; i < drives.length(); i++) {
                cd.setCharAt(0, drives.charAt(i));
                if (FileUtil.exists(cd.toString())) {
                    return true;
                }
            }

            return false;
        } else {
            // On the Mac the volume path takes the place of the drive letter.
            if (FileUtil.exists(AppConstants.pptVolumePath + AppConstants.pptHtmlFile)) {
                return true;
            }
            return false;
        }
    }

    public boolean isLocked() {
        return isSecurityBitSet(IniSettings.LEVEL_3);
    }

    /**
     * Returns whether the security bit at the specified location is set.
     */
    public boolean isSecurityBitSet(int level) {
        // A missing value counts as every bit set.
        String securitySettings = store.getValue("Licensing", "Security", "11111111");

        // Treat incomplete security settings as all bits set.
        if (securitySettings.length() < 8) {
            return true;
        }

        // level is a 0-based index and must be below the length of the stored string, or charAt
        // throws.
        if (securitySettings.charAt(level) == '1') {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBlockedPermanently() {
        // BlockDate has three states: empty means not blocked, "0" means blocked permanently, and
        // a positive number means blocked until that time.
        if (store.getValue("Licensing", "BlockDate", "").compareTo("0") == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isNotBlocked() {
        if (store.getValue("Licensing", "BlockDate", "").length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasBlockDate() {
        if (store.getLong("Licensing", "BlockDate", 0) > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBlockExpired() {
        if (!hasBlockDate()) {
            return false;
        }

        // Only called once hasBlockDate has confirmed a positive stored time.
        Timestamp blockDate = store.getTimestamp("Licensing", "BlockDate", new Timestamp(0));
        if (blockDate.before(new Timestamp(System.currentTimeMillis()))) {
            return true;
        } else {
            return false;
        }

    }

    public void block(String why) {
        // A permanent block is never rewritten, so the first description is kept.
        if (store.getValue("Licensing", "BlockDate", "").compareTo("0") == 0) {
            return;
        }

        store.putValue("Licensing", "BlockDate", "0");
        store.putValue("FTP", "BlockDesc", why);
        saveLicense();

        // This flag is not persisted; for this instance it makes isRestricted and
        // hasAnyRestriction return true for every permission.
        setUnrestricted(true);
    }

    public void unblock() {
        if (store.getValue("Licensing", "BlockDate", "").length() == 0) {
            return;
        }

        store.putValue("Licensing", "BlockDate", "");
        store.putValue("FTP", "BlockDesc", "");
        saveLicense();
    }

    public String getBlockDate() {
        // Get everything up the date. Ignore the time zone and time values.
        return store.getTimestamp("Licensing", "BlockDate", new Timestamp(0)).toString().substring(0, 10);
    }

    public void blockForDays(int i_nDays) {
        Timestamp blockDate = new Timestamp(System.currentTimeMillis() + i_nDays * AppConstants.dayMillis);
        store.setTimestamp("Licensing", "BlockDate", blockDate);
        saveLicense();
    }

    public String getBlockDescription() {
        return store.getValue("FTP", "BlockDesc", "");
    }

    public boolean isValidForDays(int days) {
        return isValidUntil(new Timestamp(System.currentTimeMillis() + days * AppConstants.dayMillis));
    }

    public boolean isValidUntil(Timestamp date) {
        // DDate is empty when there is no expiry, "0" once expired, and otherwise epoch
        // milliseconds.
        if (!hasExpiryDate()) {
            return false;
        }

        // An already expired license counts as expiring before any date.
        if (expireIfPassed()) {
            return true;
        }

        Timestamp endDate = store.getTimestamp("Licensing", "DDate", new Timestamp(0));
        // Returns true when the expiry falls before the given date.
        if (endDate.before(date)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If the expiration date has passed, then mark the file as expired.
     *
     * @return whether the expiration date has passed.
     */
    public boolean expireIfPassed() {
        if (!hasExpiryDate()) {
            return false;
        }

        Timestamp end = store.getTimestamp("Licensing", "DDate", new Timestamp(0));
        // The "0" marker reads back as time 0, so an already expired license returns here without
        // saving.
        if (end.equals(new Timestamp(0))) {
            return true;
        }

        if (end.before(new Timestamp(System.currentTimeMillis()))) {

            // Reset the expiration date to zero.

            store.putValue("Licensing", "DDate", "0");
            saveLicense();
            return true;
        } else {
            return false;
        }
    }

    public boolean hasExpiryDate() {
        if (store.getValue("Licensing", "DDate", "").equals("")) {
            return false;
        }

        return true;
    }

    public String getExpiryText() {
        if (hasExpiryDate()) {
            // Write out the expiration date.
            String sDate = store.getValue("Licensing", "DDate", "");

            if (sDate.equals("0")) {
                return "(Expired Copy)";
            }

            // Figure out when the file would expire.
            Timestamp endDate = new Timestamp(new Long(sDate).longValue());
            String sDisplayDate = endDate.toString();
            return new StringBuilder("Expires ").append(sDisplayDate.substring(0, 10)).toString();
        }

        return "";
    }

    public void extendTrial(int i_nDays) {
        // Doesn't affect files that have already expired.
        if (expireIfPassed()) {
            return;
        }

        // Do nothing if it already expires within i_nDays.
        if (isValidForDays(i_nDays)) {
            return;
        }

        // Expire the license in i_nDays days.
        Timestamp endDate = new Timestamp(System.currentTimeMillis() + i_nDays * AppConstants.dayMillis);
        store.setTimestamp("Licensing", "DDate", endDate);
    }

    /**
     * Writes the date as raw epoch milliseconds, the form getExpiryText parses.
     */
    public void setExpiryDays(int days) {
        store.putValue("Licensing", "DDate", new Long(System.currentTimeMillis() + AppConstants.dayMillis * days).toString());
        saveLicense();
    }

    public boolean hasInstallDate() {
        if (store.getValue("Licensing", "InstallDate", "").length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getInstallDate() {
        // Get everything up the date. Ignore the time zone and time values.
        return store.getTimestamp("Licensing", "InstallDate", new Timestamp(0)).toString()
                .substring(0, 10);
    }

    /**
     * Any change to a field in the checksum list must be followed by this call, or isKeyValid
     * fails at the next startup.
     */
    public void saveLicense() {
        store.putValue("Licensing", "Key", checksum());
        store.trySaveIfModified();
    }

    public boolean isKeyValid() {
        return store.getValue("Licensing", "Key", "...").equals(checksum());
    }

    public boolean isRestricted(int permission) {
        // When the flag is set, every permission counts as restricted.
        if (unrestricted) {
            return true;
        }

        String sRestrictions = store.getValue("Licensing", "Restrictions", "11111111");

        // Treat incomplete restriction settings as all restricted.
        if (sRestrictions.length() < 8) {
            return true;
        }

        // permission is a 0-based index below the string length.
        if (sRestrictions.charAt(permission) == '1') {
            return true;
        } else {
            return false;
        }

    }

    public void setRestriction(int permission, char isRestricted) {
        // What are the current restrictions?
        String sRestrictions = store.getValue("Licensing", "Restrictions", "11111111");

        // Overwrite the flag at this position.
        char[] sChars = sRestrictions.toCharArray();
        // Throws if permission is outside the stored string, for example index 8 when the default
        // 8-character value is in use.
        sChars[permission] = isRestricted;

        sRestrictions = new String(sChars);
        store.putValue("Licensing", "Restrictions", sRestrictions);
        store.trySaveIfModified();
    }

    public boolean hasAnyRestriction() {
        if (unrestricted) {
            return true;
        }
        String sRestrictions = store.getValue("Licensing", "Restrictions", "11111111");

        // if the restrictions aren't there, assume everything is restricted.
        if (sRestrictions.length() < 8) {
            return true;
        }

        // Any single '1' counts as restricted; "00000000" is the only fully unrestricted value.
        if (sRestrictions.indexOf('1') > -1) {
            return true;
        } else {
            return false;
        }

    }

    public void setUnrestricted(boolean unrestricted) {
        this.unrestricted = unrestricted;
    }

    public String getLicenseeLabel() {
        String licensee = store.getValue("Licensing", "Name", "");
        if (licensee.length() == 0) {
            return "";
        }

        // The "Licensed to:" prefix appears only when no restriction is set.
        if (!hasAnyRestriction()) {
            licensee = new StringBuilder("Licensed to: ").append(licensee).toString();
        }

        return licensee;
    }

    public String getLicenseText() {
        String name = getLicenseeLabel();
        String serialString = store.getValue("Licensing", "SN", "");
        // Serial numbers starting with 00000 are not shown.
        if (serialString.startsWith("00000") || serialString.length() == 0) {
            serialString = "";
        } else {
            serialString = new StringBuilder("    Serial #").append(getFormattedSerial()).toString();
        }

        return new StringBuilder(String.valueOf(name)).append(serialString).toString();
    }

    public String getName() {
        return store.getValue("Licensing", "Name", "");
    }

    public boolean hasName() {
        if (store.getValue("Licensing", "Name", "").length() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getSerialNumber() {
        return store.getValue("Licensing", "SN", "");
    }

    public void setSerialNumber(String sSerial) {
        store.putValue("Licensing", "SN", sSerial);
        saveLicense();
    }

    public void setName(String name) {
        store.putValue("Licensing", "Name", name);
        saveLicense();
    }

    public String getSerialPrefix() {
        return store.getValue("Licensing", "SNPrefix", "");
    }

    public String getVariant() {
        return store.getValue("Licensing", "VAR", "");
    }

    /**
     * Returns the serial Number with the prefix and variant.
     */
    public String getFormattedSerial() {
        String varRetVal = getVariant();
        if (varRetVal.length() > 0) {
            varRetVal = new StringBuilder(String.valueOf(varRetVal)).append('-').toString();
        }

        // For example, prefix "AB", variant "V" and SN "123" give "AB-V-123"; without a variant
        // the result is "AB-123".
        return new StringBuilder(String.valueOf(getSerialPrefix()))
                .append('-')
                .append(varRetVal)
                .append(store.getValue("Licensing", "SN", ""))
                .toString();
    }

    public boolean isActive() {
        // cdMissing is only set for the lab edition when the installer CD is absent, and it
        // overrides a permanent license.
        if (cdMissing) {
            return false;
        }

        if (isPermanent()) {
            return true;
        }

        if (getThreeDExpiry() > System.currentTimeMillis()) {
            return true;
        }

        return false;
    }

    public long getThreeDExpiry() {
        return store.getLong("Licensing", "3DDDate", 0);
    }

    public String formatExpiry(int format) {
        if (isPermanent()) {
            return "forever";
        }

        // format is a DateFormat style such as DateFormat.SHORT; an unset date formats as the
        // epoch.
        return DateFormat.getDateInstance(format).format(new Date(getThreeDExpiry()));
    }

    public void set3DExpiryDays(int days) {
        long millisUntilExpiry = AppConstants.dayMillis * days;
        set3DExpiry(System.currentTimeMillis() + millisUntilExpiry);
    }

    public void set3DExpiry(long expiry) {
        store.setLong("Licensing", "3DDDate", expiry);
        saveLicense();
    }

    /**
     * Is there a valid permanent license for the currently configured 3D
     * install?
     */
    public boolean isPermanent() {
        // Figure out where the 3D grid is expected to be.
        String path3DJH = store.getValue("Bridges", "3D", null);
        // Without a configured 3D path nothing can be checked, so the license is not permanent.
        if (path3DJH == null) {
            return false;
        }

        // Figure out where settings.txt would be in a relative directory.
        String sRelativeDir = FileUtil.getRelativeDir(path3DJH) + '/';

        // Check the settings.txt file, if there's one there.
        String sSettingsPath = FileUtil.getHomeDir() + sRelativeDir + "lib/settings.txt";
        sSettingsPath = FileUtil.readFile(sSettingsPath, false);
        if (FileUtil.fileExists(sSettingsPath)) {
            if (LicenseKey.isKeyValid(new IniFile(sSettingsPath))) {
                return true;
            }
        }

        // Check the settings.txt file under the system root, if there's one
        // there.
        sSettingsPath = FileUtil.getSystemRoot() + sRelativeDir + "lib/settings.txt";
        sSettingsPath = FileUtil.readFile(sSettingsPath, false);
        if (FileUtil.fileExists(sSettingsPath)) {
            if (LicenseKey.isKeyValid(new IniFile(sSettingsPath))) {
                return true;
            }
        }

        // Check the settings.txt file in the grid directory.
        if (LicenseKey.isKeyValid(new IniFile(path3DJH + "/lib/settings.txt"))) {
            return true;
        }

        // Read the version number. Missing versions count as
        // non-permanent.
        IniFile ver = new IniFile(path3DJH + "/3DJH.ver.txt");
        // Reaching here means no settings.txt held a valid key; the version file alone can still
        // grant permanence.
        if (ver.getInt("Version", "AppMajor", 0) < 5) {
            return false;
        }

        // The default prefix doesn't count as permanent.
        if (ver.getValue("Licensing", "SNPrefix", "3DJH").equalsIgnoreCase("3DJH")) {
            return false;
        }

        // Licenses without serials can't be permanent.
        if (ver.getValue("Licensing", "SN", "").length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * How does this product fulfill various license checks?
     */
    public int getProductType() {
        // Check whether it's a teacher code.
        if (AppConstants.teacherProductCode.indexOf(getSerialPrefix()) != -1) {
            return IniSettings.PHASE_0;
        }

        if (AppConstants.studentProductCode.indexOf(getSerialPrefix()) != -1) {
            return IniSettings.PHASE_1;
        }

        if (AppConstants.pptProductCode.indexOf(getSerialPrefix()) != -1) {
            return IniSettings.PHASE_2;
        }

        return -1;
    }

    public boolean needsArchiveMigration() {
        return isActive();
    }

    public int getEncryptor() {
        return store.getInt("Licensing", "Encryptor", 0);
    }
}
