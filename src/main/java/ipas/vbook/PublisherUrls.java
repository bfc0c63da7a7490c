/*
 * Builds the web and local addresses a product needs from a publisher root URL, an account name
 * and a product code. Construction starts a background thread that reads the starting-point keys
 * from the preferences and fetches a startingPoint.ini, first by the stored IP and then by domain.
 * The thread copies the publisher root domain and path into the preferences, using the developer
 * values when a test flag is set. It then sets rootUrl and startingPointUrl and notifies the
 * listener on the Swing thread with "PublisherRootFound". The URLs derived from getBaseUrl depend
 * on rootUrl, which is null until that notice. The account and product URLs nest in order: base,
 * account name, product code, each ending in a slash.
 */
package ipas.vbook;

import app.util.FileUtil;
import app.util.IniFile;

import ipas.licensing.Paths;

import ipworks.Ipinfo;
import ipworks.IpinfoErrorEvent;
import ipworks.IpinfoEventListener;
import ipworks.IpinfoRequestCompleteEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TooManyListenersException;

import javax.swing.SwingUtilities;

public class PublisherUrls {

    private VBookCoordinator owner;

    /**
     * Path configuration whose install root is the start of the local secure URLs.
     */
    private Paths settings;

    /**
     * Null until set; hasProductCode reports only whether it was set, not whether it is empty.
     */
    private String productCode = null;

    private String accountName = null;

    /**
     * Written by the background thread once its run finishes; getBaseUrl returns this same value.
     */
    private String rootUrl = null;

    private ActionListener listener;

    /**
     * Written by the background thread from the stored starting-point IP and path; used as the
     * base of getRegisterProductUrl.
     */
    private String startingPointUrl = null;

    public PublisherUrls(VBookCoordinator owner, ActionListener listener) {
        this.owner = owner;
        this.settings = owner.getSettings().getPathConfig();
        this.listener = listener;
        // The instance is not kept; its thread keeps the reference it needs and writes its results
        // into this object's fields.
        new RootFinder(owner.getSettings().getSettingsStore().getPreferences());
    }

    public String getStartingPointUrl() {
        return startingPointUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public String getOwnerPath() {
        return owner.getLevelName();
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public boolean hasProductCode() {
        if (productCode != null)
            return true;
        return false;
    }

    public void setAccountName(String name) {
        this.accountName = name;
    }

    public String getBaseUrl() {
        return rootUrl;
    }

    public String getAccountUrl() {
        return getBaseUrl() + accountName + '/';
    }

    public String getProductUrl() {
        return getAccountUrl() + productCode + '/';
    }

    public String getAudioUrl() {
        return getProductUrl() + "audio/";
    }

    public String getImagesUrl() {
        return getProductUrl() + "images/";
    }

    public String getVideoUrl() {
        return getProductUrl() + "video/";
    }

    public String getWelcomeUrl() {
        return getBaseUrl() + "welcome.htm";
    }

    public String getIntroUrl() {
        return getProductUrl() + "intro.htm";
    }

    public String getExpiredUrl() {
        return getProductUrl() + "expired.htm";
    }

    public String getAlmostExpiredUrl() {
        return getProductUrl() + "almost_expired.htm";
    }

    public String getSecureBaseUrl() {
        // Local install root plus the owner's level name, passed through normalizeDir so the
        // result can take further folder names.
        String url = settings.getInstallRoot() + getOwnerPath();
        return FileUtil.normalizeDir(url);
    }

    public String getPublisherBaseUrl() {
        UserProfile user = owner.getCurrentUser();
        UserProfile.ProfileProduct book = owner.getSelectedBook();
        // Reads the owner's current user and selected book at call time, so both must be set
        // before this is called.
        return getSecureBaseUrl() + user.getFullName() + "/"
                + book.getProductName() + "/";
    }

    public String getDownloadsUrl() {
        return getSecureBaseUrl() + "Media Downloads/";
    }

    public URL getEmailServicesUrl() {
        // Returns null instead of throwing when the joined text is not a valid URL. For example,
        // with rootUrl still null the text is "nullemail.services.ini", which has no protocol. The
        // other URL getters use the same pattern.
        try {
            return new URL(getBaseUrl() + "email.services.ini");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getMediaListUrl() {
        try {
            return new URL(getProductUrl() + "media.list.ini");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getLocalMediaListUrl() {
        try {
            // Unlike getMediaListUrl, this list sits at the account level, one folder above the
            // product.
            return new URL(getAccountUrl() + "media.list.ini");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getProductInfoUrl() {
        try {
            return new URL(getProductUrl() + "product.info.ini");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getPublisherSettingsUrl() {
        try {
            return new URL(getBaseUrl() + "publisher.settings.ini");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getDownloadFileUrl(String filename) {
        try {
            return new URL(getDownloadsDirUrl() + filename);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String getDownloadsDirUrl() {
        return getBaseUrl() + "downloads/";
    }

    public URL getIsbnSampleUrl() {
        try {
            return new URL(getBaseUrl() + "images/ISBNSample.png");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getDownloadsManifestUrl() {
        try {
            // The file name comes from the owner's installer name, requested with the flag true.
            return new URL(getDownloadsDirUrl()
                    + owner.getInstallerName(true));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getRegisterProductUrl(String userLicenseCode, String prodCode,
                                     String prodTitle, String studentEmail, String teacherEmail,
                                     String loginFirstName, String loginLastName) {
        try {
            // Values are joined raw and the whole string is passed to encodeUrl afterwards. The
            // base is the starting-point URL, not the publisher root.
            String query = getStartingPointUrl()
                    + "registerProduct.php" + "?user_license_code="
                    + userLicenseCode + "&prod_code=" + prodCode
                    + "&prod_title=" + prodTitle + "&student_email="
                    + studentEmail + "&teacher_email=" + teacherEmail
                    + "&login_first_name=" + loginFirstName
                    + "&login_last_name=" + loginLastName;
            String url = FileUtil.encodeUrl(query);
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Reads the starting point file in the background, stores the publisher
     * root in the settings and notifies the listener when done.
     */
    private class RootFinder implements Runnable {

        /**
         * Started from the constructor so the network reads run off the UI thread; results come
         * back through the outer fields and invokeLater.
         */
        private Thread thread = null;

        private IniFile iniReader;

        private Ipinfo ipInfo = new Ipinfo();

        public RootFinder(IniFile iniReader) {
            this.iniReader = iniReader;
            thread = new Thread(this);
            thread.setName("PublisherRootFinder");
            thread.start();
        }

        public void run() {
            try {
                // A completed host lookup stores the resolved IP for later runs. The event source
                // accepts a single listener, so TooManyListenersException is caught and ignored.
                ipInfo.addIpinfoEventListener(new IpinfoEventListener() {
                    public void error(IpinfoErrorEvent e) {
                        System.out.println("ipInfo error:" + e);
                    }

                    public void requestComplete(IpinfoRequestCompleteEvent e) {
                        onIpInfoComplete(e);
                    }
                });
            } catch (TooManyListenersException e) {
            }
            String startingPointIP;
            String startingPointDomain;
            String startingPointPath;
            // All three keys default to null, which would appear as the text "null" in the URLs
            // built below.
            startingPointIP = iniReader.getValue("VBook",
                    "PublisherStartingPointIP", null);
            startingPointDomain = iniReader.getValue("VBook",
                    "PublisherStartingPointDomain", null);
            startingPointPath = iniReader.getValue("VBook",
                    "PublisherStartingPointPath", null);
            try {
                URL startingPointByIP = new URL("http://" + startingPointIP
                        + '/' + startingPointPath + "startingPoint.ini");
                URL startingPointByDomain = new URL("http://"
                        + startingPointDomain + '/' + startingPointPath
                        + "startingPoint.ini");
                System.out.println("Starting point: " + startingPointByDomain
                        + "   (" + startingPointByIP + ")");
                IniFile siteReader = new IniFile(startingPointByIP);
                // Fall back to the domain when the stored IP gives nothing
                if (siteReader.isEmpty()) {
                    // Reloads the same reader from the domain and gives the domain to ipInfo; a
                    // completed lookup reaches onIpInfoComplete, which stores the resolved address
                    // for the next run.
                    siteReader.loadUrl(startingPointByDomain);
                    ipInfo.setHostName(startingPointDomain);
                }
                // If both sources give nothing, the stored root values are left as they were, and
                // the URLs below are built from what the preferences already held.
                if (!siteReader.isEmpty()) {
                    // With the test flag set, the developer domain and path replace the publisher
                    // ones after a notice dialog; that dialog is raised from this background
                    // thread.
                    if (owner.getSettings().getSettingsStore()
                            .isTestFlagSet("UseServerTestLocation")) {
                        owner.getSettings().getDialogManager()
                                .showFormDialog(
                                        "Rerouting to test site...",
                                        "Notice!!!\n\n"
                                                + "The data collected online is currently downloading from the test site.\n\n"
                                                + "Test Server\n" + "    Host: "
                                                + siteReader.getValue("Paths",
                                                "DeveloperStartingPointDomain", "") + "\n" + "    Path: "
                                                + siteReader.getValue("Paths",
                                                "DeveloperStartingPointPath", ""), "OK", null,
                                        null, null);
                        iniReader
                                .putValue(
                                        "VBook",
                                        "PublisherRootDomain",
                                        siteReader
                                                .getValue(
                                                        "Paths",
                                                        "DeveloperStartingPointDomain",
                                                        ""));
                        iniReader.putValue("VBook",
                                "PublisherRootPath",
                                siteReader
                                        .getValue(
                                                "Paths",
                                                "DeveloperStartingPointPath", ""));
                    } else {
                        iniReader.putValue("VBook", "PublisherRootDomain",
                                siteReader.getValue("Paths",
                                        "PublisherRootDomain", ""));
                        iniReader.putValue("VBook", "PublisherRootPath",
                                siteReader.getValue("Paths",
                                        "PublisherRootPath", ""));
                    }
                    // Saves only when a value actually changed.
                    iniReader.trySaveIfModified();
                    System.out.println("Updated routing info.");
                }
            } catch (Exception e) {
                // Any failure, network or dialog, is printed and the run goes on, so the URLs are
                // still built and the listener is still notified.
                e.printStackTrace();
            }
            startingPointUrl = "http://"
                    + iniReader.getValue("VBook",
                    "PublisherStartingPointIP", null) + '/'
                    + iniReader
                    .getValue("VBook", "PublisherStartingPointPath",
                            null);
            rootUrl = "http://"
                    + iniReader.getValue("VBook", "PublisherRootDomain",
                    "") + '/'
                    + iniReader.getValue("VBook", "PublisherRootPath", "");
            System.out.println("Rerouting to: " + rootUrl);
            // The listener runs on the Swing event thread, and its exceptions are printed instead
            // of escaping into the event queue.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        listener.actionPerformed(new ActionEvent(this, 0,
                                "PublisherRootFound"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private void onIpInfoComplete(IpinfoRequestCompleteEvent e) {
            // Only a zero status with a non-empty address is stored; in every other case the saved
            // IP is kept.
            if (e.statusCode != 0)
                return;
            String ipAddress = ipInfo.getHostAddress();
            if (ipAddress == null)
                return;
            if (ipAddress.length() == 0)
                return;
            iniReader.putValue("VBook", "PublisherStartingPointIP",
                    ipAddress);
            iniReader.trySaveIfModified();
        }
    }
}
