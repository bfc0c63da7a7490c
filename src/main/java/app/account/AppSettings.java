package app.account;

import app.util.FileUtil;
import app.util.IniFile;

import java.sql.Timestamp;

/**
 * Retrieves and stores user settings which are application available and not account dependent.
 * <p>
 * The information available includes licensing details, the last logon information for generic
 * accounts such as guest and master, FTP connection options and the user account list.
 */
public class AppSettings {
    private IniFile store;
    
    /**
     * Creates a newly initialised AppSettings class instance. Removes every entry of the FTP SignOn
     * section whose key does not match a defined account.
     * @param store Load/save instance for the data repository.
     */
    public AppSettings(IniFile store) {
        // The store must be assigned before the migration, which reads the Accounts and FTP SignOn
        // sections through it.
        this.store = store;
        // Prunes stale sign-on entries on every construction. It only removes keys in memory and
        // does not call save().
        migrateFtpSignOn();
    }
    
    /**
     * Indicates whether the Licensing.BlockDate setting is '0'.
     */
    public boolean isBlockDateZero() {
        // Only an exact "0" counts. A missing key compares "" with "0" and yields false.
        if (store.getValue("Licensing", "BlockDate", "").compareTo("0") == 0)
            return true;

        return false;
    }

    /**
     * Returns the local data store manager instance.
     */
    public IniFile  getStore() {
        return store;
    }

    /**
     * Returns the application serial number for the local setup.
     */
    public String getSerialNumber() {
        return store.getValue("Licensing", "SN", "");
    }

    /**
     * Returns the activation code.
     */
    public String getActCode() {
        return store.getValue("Version", "ActCode", "2");
    }

    /**
     * Returns the computer ID in upper case.
     */
    public String getComputerId() {
        return store.getValue("Licensing", "ComputerID", "").toUpperCase();
    }

    /**
     * Indicates whether an FTP user name is stored.
     */
    public boolean hasFtpUser() {
        // A null default separates "absent" from "present but empty". getFtpUserValue cannot make
        // that distinction because it defaults to "".
        if (store.getValue("FTP", "User", null) == null) return false;
        return true;
    }

    /**
     * Returns the home account user name, FTP connections only.
     */
    public String getFtpUserValue() {
        return store.getValue("FTP", "User", "");
    }

    /**
     * Sets the home account user name, FTP connections only.
     */
    public void setFtpUser(String user) {
        store.putValue("FTP", "User", user);
    }

    /**
     * Returns the stored FTP location.
     */
    public String getFtpLocation() {
        return store.getValue("FTP", "Location", "");
    }

    /**
     * Sets the stored FTP location.
     * @param location The location value
     */
    public void setFtpLocation(String location) {
        store.putValue("FTP", "Location", location);
    }

    /**
     * Returns the home account user password, FTP connections only.
     */
    public String getFtpPasswordValue() {
        return store.getValue("FTP", "Password", "");
    }

    /**
     * Sets the home account user password, FTP connections only.
     */
    public void setFtpPassword(String password) {
        store.putValue("FTP", "Password", password);
    }

    /**
     * Sets the stored FTP IP address.
     * @param ip The IP address
     */
    public void setFtpIp(String ip) {
        store.putValue("FTP", "ip", ip);
    }

    /**
     * Returns the stored FTP IP address, or null if there is none.
     */
    public String getFtpIp() {
        return store.getValue("FTP", "ip", null);
    }

    /**
     * Gets the flag which determines whether the password is automatically filled into the logon
     * controls after retrieving data from the store, FTP connections only.
     */
    public boolean isAutoFillPassword() {
        return store.getBoolean("FTP", "AutoFillPassword", false);
    }

    /**
     * Sets the flag which determines whether the password is automatically filled into the logon
     * controls after retrieving data from the store, FTP connections only.
     */
    public void setAutoFillPassword(boolean checked) {
        store.setBoolean("FTP", "AutoFillPassword", checked);
    }

    /**
     * Returns the 'master' account user name, FTP connections only.
     */
    public String getMastUser() {
        return store.getDecodedValue("FTP", "MastUsr", "");
    }

    /**
     * Sets the 'master' account user name, FTP connections only.
     */
    public void setMastUser(String user) {
        // Null arguments are ignored, so a null leaves the stored value unchanged rather than
        // clearing it. The other master and CC setters follow the same rule.
        if (user != null) store.putValue("FTP", "MastUsr", user);
    }

    /**
     * Returns the 'master' account user password, FTP connections only.
     */
    public String getMastPassword() {
        return store.getDecodedValue("FTP", "MastPwd", "");
    }

    /**
     * Sets the 'master' account user password, FTP connections only.
     */
    public void setMastPassword(String password) {
        if (password != null) store.putValue("FTP", "MastPwd", password);
    }

    /**
     * Returns the mail host name.
     */
    public String getMailMastHost() {
        return store.getDecodedValue("Mail", "MastHst", "");
    }

    /**
     * Sets the mail host name.
     */
    public void setMailMastHost(String host) {
        if (host != null) store.putValue("Mail", "MastHst", host);
    }

    /**
     * Returns the mail account user name.
     */
    public String getMailMastUser() {
        return store.getDecodedValue("Mail", "MastUsr", "");
    }

    /**
     * Sets the mail account user name.
     */
    public void setMailMastUser(String user) {
        if (user != null) store.putValue("Mail", "MastUsr", user);
    }

    /**
     * Returns the mail account password.
     */
    public String getMailMastPassword() {
        return store.getDecodedValue("Mail", "MastPwd", "");
    }

    /**
     * Sets the mail account password.
     */
    public void setMailMastPassword(String password) {
        if (password != null) store.putValue("Mail", "MastPwd", password);
    }

    /**
     * Returns the mail certificate.
     */
    public String getMailMastCert() {
        return store.getDecodedValue("Mail", "MastCrt", "");
    }

    /**
     * Sets the mail certificate.
     */
    public void setMailMastCert(String cert) {
        if (cert != null) store.putValue("Mail", "MastCrt", cert);
    }

    /**
     * Returns the payment gateway account user name.
     */
    public String getCcMastUser() {
        return store.getDecodedValue("CC", "MastUsr", "");
    }

    /**
     * Sets the payment gateway account user name.
     */
    public void setCcMastUser(String user) {
        if (user != null) store.putValue("CC", "MastUsr", user);
    }

    /**
     * Returns the payment gateway account password.
     */
    public String getCcMastPassword() {
        return store.getDecodedValue("CC", "MastPwd", "");
    }

    /**
     * Sets the payment gateway account password.
     */
    public void setCcMastPassword(String password) {
        if (password != null) store.putValue("CC", "MastPwd", password);
    }

    /**
     * Loads account table with accounts from the store Accounts section. If the block date is '0',
     * then the entries are named guest* where * is an index position. Otherwise each entry keeps
     * its key from the store.
     */
    public UserList loadAccounts() {
        UserList list = new UserList();
        String[] csv = store.getKeys("Accounts");
        // Read once before the loop, so every entry in one call uses the same naming rule.
        boolean delinquent = isBlockDateZero();

        // With a block date of "0" the names are guest0, guest1 and so on, indexed from zero in
        // key order. Otherwise the store key is kept, for example "home1".
        for (int i = 0; i < csv.length; i++) {
            String name = store.getValue("Accounts", csv[i], "");

            if (delinquent)
                list.addEntry(name, "guest" + i);
            else
                list.addEntry(name, csv[i]);
        }

        // Sorting afterwards means the returned order does not follow the order of keys in the
        // store.
        list.sortEntries();
        return list;
    }

    /**
     * Returns the user name last used when signing on to the specified account.
     * @param login The account whose details are being retrieved
     */
    public String getSignOnUser(Account login) {
        // The non-short-circuit '|' evaluates both sides. A home account, or an account with no
        // entry under its prefix, always uses the FTP section user.
        if (store.getValue("FTP SignOn", login.getPrefix(), null) == null | login.isHome())
            return getFtpUserValue();

        // The stored array is [user, password, "show"|"hide"]. Each getter falls back to the FTP
        // section value when the array is too short to hold its field.
        String[] arr = store.getStringArray("FTP SignOn", login.getPrefix());
        if (arr.length < 1) return getFtpUserValue();
        return arr[0];
    }

    /**
     * Returns the password last used when signing on to the specified account.
     * @param login The account whose details are being retrieved
     */
    public String getSignOnPassword(Account login) {
        if (store.getValue("FTP SignOn", login.getPrefix(), null) == null | login.isHome())
            return getFtpPasswordValue();

        String[] arr = store.getStringArray("FTP SignOn", login.getPrefix());
        // At least two elements are needed for the password, which sits at index 1.
        if (arr.length < 2) return getFtpPasswordValue();
        return arr[1];
    }

    /**
     * Returns whether the password is being shown or hidden in the display control used when
     * signing on to the specified account.
     * @param login The account whose password visibility display is being retrieved
     */
    public boolean getSignOnShow(Account login) {
        if (store.getValue("FTP SignOn", login.getPrefix(), null) == null | login.isHome())
            return isAutoFillPassword();

        String[] arr = store.getStringArray("FTP SignOn", login.getPrefix());
        if (arr.length < 3) return isAutoFillPassword();
        // Any third element other than "show" (case ignored) means hidden.
        return arr[2].equalsIgnoreCase("show");
    }

    /**
     * Sets the password and display option used when signing on to the specified account.
     * @param login The account whose details are being recorded
     * @param user The user name currently used when signing on to the account
     * @param password The account password
     * @param showPassword Whether the 'show password' checkbox is selected
     */
    public void setSignOn(Account login, String user, String password, boolean showPassword) {
        // Home accounts keep their sign-on in the FTP section keys, not in FTP SignOn. This
        // matches the getters above.
        if (login.isHome()) {
            setFtpUser(user);
            setFtpPassword(password);
            setAutoFillPassword(showPassword);
            return;
        }

        // Written in the order the getters read it: user, password, then "show" or "hide".
        String[] arr = new String[3];
        arr[0] = user;
        arr[1] = password;
        arr[2] = "hide";
        if (showPassword) arr[2] = "show";

        // Keyed by the account prefix, so accounts that share a prefix share one sign-on entry.
        store.setStringArray("FTP SignOn", login.getPrefix(), arr);
    }

    /**
     * Removes signon entries for accounts no longer defined.
     */
    private void migrateFtpSignOn() {
        UserList list = loadAccounts();
        String[] keys = store.getKeys("FTP SignOn");

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];

            // Keys with no matching account entry are deleted from the store.
            if (list.findEntry(key) == null)
                store.removeKey("FTP SignOn", key);
        }
    }

    /**
     * Returns the home account stored under 'home1', or null if there is none.
     */
    public Account getHomeAccount() {
        // Reads the key that saveAccounts gives to the first home account.
        String name = store.getValue("Accounts", "home1", null);
        return name == null ? null : new Account(name, "home1");
    }

    /**
     * Updates store with accounts from the user list.
     */
    public void saveAccounts(UserList list) {
        int homes = 0, guests = 0;
        // The section is cleared first, so accounts dropped from the list do not leave stale keys
        // behind.
        store.removeSection("Accounts");

        for (int i = 0; i < list.size(); i++) {
            Account account = list.getEntry(i);

            // Numbering restarts from 1 for each kind on every save, for example home1, guest1,
            // guest2. The original keys are not kept.
            if (account.isHome())
                store.putValue("Accounts", "home" + ++homes, account.getFullName());
            else
                store.putValue("Accounts", "guest" + ++guests, account.getFullName());
        }
        save();
    }

    /**
     * Returns the encoded name of the 'Home1' account.
     */
    public String getHome1Path() {
        return FileUtil.encodeName(store.getValue("Accounts", "Home1", ""));
    }

    /**
     * Indicates whether the firewall is enabled.
     */
    public boolean isFirewallEnabled() {
        return store.getBoolean("Firewall", "Enable", false);
    }

    /**
     * Returns the firewall host name.
     */
    public String getFirewallHost() {
        return store.getDecodedValue("Firewall", "Host", "");
    }

    /**
     * Returns the firewall user logon name.
     */
    public String getFirewallUser() {
        return store.getDecodedValue("Firewall", "User", "");
    }

    /**
     * Returns the firewall user password.
     */
    public String getFirewallPassword() {
        return store.getDecodedValue("Firewall", "Password", "");
    }

    /**
     * Returns the firewall user port.
     */
    public int getFirewallPort() {
        // The value must parse as an integer. Non-numeric text throws NumberFormatException, and a
        // missing key gives 0.
        return new Integer(store.getDecodedValue("Firewall", "Port", "0")).intValue();
    }

    /**
     * Returns the firewall type, eg 'Tunnel'.
     */
    public String getFirewallType() {
        return store.getDecodedValue("Firewall", "Type", "Tunnel");
    }

    /**
     * Returns the padded application version stored under the "AppPaddedVer" key.
     */
    public String getAppPaddedVersion() {
        return store.getValue("Version", "AppPaddedVer", "");
    }

    /**
     * Returns the beta build number.
     */
    public int getBetaBuild() {
        return store.getInt("Version", "BetaBuild", 0);
    }

    /**
     * Returns the serial number prefix.
     */
    public String getSnPrefix() {
        return store.getValue("Licensing", "SNPrefix", "");
    }

    /**
     * Returns the demo date timestamp if available.
     */
    public Timestamp getDemoDate() {
        // A missing date returns the epoch timestamp, not null. Use hasDemoDate to tell absence
        // apart.
        return store.getTimestamp("Licensing", "DDate", new Timestamp(0L));
    }

    /**
     * Indicates whether the demo date is '0'.
     */
    public boolean isDemoDateZero() {
        // An absent date counts as not zero, even though the default used below is "0".
        if (!hasDemoDate()) return false;
        String value = store.getValue("Licensing", "DDate", "0");
        if ("0".equals(value)) return true;

        return false;
    }

    /**
     * Indicates whether the demo date is available.
     */
    public boolean hasDemoDate() {
        if (store.getValue("Licensing", "DDate", "").length() > 0)
            return true;

        return false;
    }

    /**
     * Returns the application restrictions bitfield string.
     */
    public String getRestrictions() {
        return store.getValue("Licensing", "Restrictions", "11111111");
    }

    /**
     * Returns the application security bitfield string.
     */
    public String getSecurity() {
        return store.getValue("Licensing", "Security", "11111111");
    }

    /**
     * Returns the keys of the PlugIns section.
     */
    public String[] getPlugIns() {
        return store.getKeys("PlugIns");
    }

    /**
     * Returns the Licensing Install value.
     */
    public int getInstallCount() {
        return store.getInt("Licensing", "Install", 0);
    }

    /**
     * Returns the keys of the Pygraphics Messages section.
     */
    public String[] getPygraphicsMessages() {
        return store.getKeys("Pygraphics Messages");
    }

    /**
     * Saves the settings if they have been modified, ignoring any error.
     */
    public void save() {
        // Any exception from the store is discarded, so callers get no signal that the save
        // failed.
        try {
            store.saveIfModified();
        } catch (Exception e) {
        }
    }
}
