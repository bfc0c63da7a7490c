package app.account;

import app.util.IniFile;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Retrieves and customises the IP and DNS paths applicable to the master switch URL from the
 * specified data store. Instances of this class always operate on the section entitled
 * 'MasterSwitches' using the predefined key names:
 * <ul>
 * <li>'IP'</li>
 * <li>'Host'</li>
 * <li>'Path'</li>
 * </ul>
 */
public class MasterSwitch {

    private IniFile store;

    /**
     * Creates a newly initialized MasterSwitch field instance.
     */
    public MasterSwitch(IniFile store) {
        this.store = store;
    }

    /**
     * Returns the master switch URL built from the IP address and path.
     */
    public URL getIpUrl() {
        try {
            return new URL("http://" + getIp() + '/' + getPath());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Returns the master switch URL built from the host name and path.
     */
    public URL getDomainUrl() {
        try {
            return new URL("http://" + getHost() + '/' + getPath());
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String getHost() {
        return store.getValue("MasterSwitches", "Host", null);
    }

    public String getPath() {
        return store.getValue("MasterSwitches", "Path", null);
    }

    public void setIp(String ip) {
        store.putValue("MasterSwitches", "IP", ip);
    }

    public String getIp() {
        return store.getValue("MasterSwitches", "IP", null);
    }

    public void flushSwitches() {
        // Writes only when something changed, such as the IP set by setIp.
        store.trySaveIfModified();
    }
}
