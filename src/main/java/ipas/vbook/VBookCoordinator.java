/*
 * Holds the state shared by the book screens: the session, user level, product catalog, email
 * services, profile list, current user and selected book. It also builds the panels those screens
 * show. The constructor makes itself the session's active plan and creates a URL source whose
 * callback runs initialize. initialize reads the level and viewer version, builds the long-lived
 * panels, hooks dispatcher events to mark licensed buttons, and then notifies readyListener on the
 * event thread. setServices stores the catalog and email list and starts a SettingsApplier.
 * setCurrentUser must run before any method that reads currentUser.
 */
package ipas.vbook;

import app.account.AppSettings;
import app.account.MasterLookup;
import app.util.CheckGroup;
import app.util.CommandSpec;
import app.util.EmailSender;
import app.util.EmailServiceConfig;
import app.util.EntryList;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.Notifier;
import app.util.SwingUtils;
import app.util.TextCodec;
import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;
import ipas.dialog.HtmlButton;
import ipas.dialog.HtmlPanel;
import ipas.files.recordings.UserFilesPanel;
import ipas.media.list.MediaDownloaderPanel;
import ipas.toc.PageContainer;
import ipas.vbook.wizard.WizardContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class VBookCoordinator
{
    public static final String VERSION = "v.1.0.5";
    /**
     * Studio updates are returned by findStudioProduct only when their version exceeds these.
     */
    public static final int PRACTICE_STUDIO_THRESHOLD = 5;
    public static final int TEACHER_STUDIO_THRESHOLD = 5;

    /**
     * The levels are ordered. hasLevelAtLeast compares them numerically, and getLevelName uses the
     * level as an index into the LevelNames array.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_BASIC = 1;
    public static final int LEVEL_WEB_DESIGNER = 2;
    public static final int LEVEL_PROGRAMMER = 3;

    private int userLevel = LEVEL_NONE;
    private AnalyzerSession settings;
    private AppConfig productCatalog = null;
    private EntryList emailServices = null;
    private ProfileList menuState;
    private UserProfile currentUser = null;
    private UserProfile.ProfileProduct selectedBook = null;
    private ActionListener readyListener = null;
    private URL downloadUrl = null;
    private PageContainer downloadPanel;
    private UserFilesPanel mediaView;
    private UpdateChecker settingsPanel;
    private Notifier contentLookup = null;
    private PublisherUrls initTrigger;
    private MediaDownloaderPanel productPanel;
    private HtmlPanel activeProduct = null;

    /**
     * Registers itself as active plan before creating PublisherUrls. menuState and the panels stay
     * null until the URL source's callback runs initialize.
     */
    public VBookCoordinator(AnalyzerSession settings, ActionListener readyListener)
    {
        this.settings = settings;
        this.readyListener = readyListener;
        settings.setActivePlan(this);

        this.initTrigger = new PublisherUrls(this, new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                initialize();
            }
        });
    }

    /**
     * Highest page status code that isVisibleAtViewerVersion accepts; it is 1 until initialize
     * reads BookViewerVersion.
     */
    private int viewerVersion = 1;

    /**
     * Master-settings lookup over the preferences store. handleSettings runs its steps in order,
     * so a disabled system exits before products or FTP values are applied.
     */
    public class SettingsApplier extends MasterLookup
    {
        public SettingsApplier()
        {
            super(settings.getSettingsStore().getPreferences());
        }

        @Override
        public void handleSettings(IniFile iniFile)
        {
            checkSystemEnabled(iniFile);
            applyProducts(iniFile);
            applyFtpCredentials(iniFile);
        }

        private void checkSystemEnabled(IniFile iniFile)
        {
            // System/Enabled defaults to true, so a file without that key keeps running. Otherwise
            // the disabled note is shown and the process exits with status 0.
            if(iniFile.getBoolean("System", "Enabled", true)) return; // Enabled

            settings.getDialogManager().showMessageWithListener("System Offline...",
                                                   iniFile.getValue("Text", "SystemDisabledNote", ""), null);

            System.exit(0);
        }

        private void applyFtpCredentials(IniFile iniFile)
        {
            // The local variable shadows the outer settings field. The FTP Usr and Pwd values,
            // null when absent, are stored through a new AppSettings over the same preferences.
            AppSettings settings = new AppSettings(getSettings().getSettingsStore().getPreferences());

            settings.setMastUser(iniFile.getValue("FTP", "Usr", null));
            settings.setMastPassword(iniFile.getValue("FTP", "Pwd", null));
        }

        private void applyProducts(IniFile iniFile)
        {
            // The catalog is read through the session's active plan, which is this coordinator
            // from construction on. Each key under EnabledProducts is set, with a default of
            // false.
            AppConfig productCatalog = settings.getActivePlan().getProductCatalog();
            String[] keys = iniFile.getKeys("EnabledProducts");

            for(int index = 0; index < keys.length; index++)
            {
                boolean enabled = iniFile.getBoolean("EnabledProducts", keys[index], false);

                productCatalog.setProductEnabled(keys[index], enabled);
            }

            String enabledNote = iniFile.getValue("Text", "ProductDisabledNote", "");

            productCatalog.setDisabledMessage(enabledNote);
        }
    }

    private void initialize()
    {
        // The preference level is read first so checkTagFiles can raise it. menuState needs the
        // secure base URL, so it can only be built once the URL source exists.
        userLevel = settings.getSettingsStore().getPreferences().getInt("VBook", "UserLevel", LEVEL_NONE);
        checkTagFiles();
        viewerVersion = settings.getSettingsStore().getPreferences().getInt("VBook", "BookViewerVersion", 1);
        menuState = new ProfileList(initTrigger.getSecureBaseUrl());
        // These instances are what getDownloadPanel, getVbookPicker, getProductPanel and
        // getSettingsPanel return; before initialize runs, those getters return null.
        downloadPanel = new PageContainer(this);
        mediaView = new UserFilesPanel(this);
        productPanel = new MediaDownloaderPanel(this);
        settingsPanel = new UpdateChecker(this);

        // When debugLevel is non-zero, any plain-text settings sources in the working directory
        // are rewritten into ini files.
        if(AppConstants.debugLevel != 0)
        {
            writeDefaultSettings();
        }

        settings.getEventDispatcher().addListener(new EventAdapter()
        {
            @Override
            public void onKey(ViewEvent event)
            {
                // A backward key event records the event's page as active and marks its licensed
                // buttons; any other key event clears it. Each byte event then rechecks the active
                // page.
                if(event.isBackward() == true)
                {
                    activeProduct = event.getSourceAdapter();
                    checkLicensedButtons(activeProduct);
                }
                else
                {
                    activeProduct = null;
                }
            }

            @Override
            public void onBytes(ViewEvent event)
            {
                if(activeProduct != null) checkLicensedButtons(activeProduct);
            }

        }, "PubCoordinator");

        // readyListener runs later on the event thread, after the frame title below is set. The
        // event's source is this Runnable, not the coordinator, and exceptions are printed.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    readyListener.actionPerformed(new ActionEvent(this, 0,
                                                                  "VBookCoordinator Initialized"));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The title shows the level name, so it reflects any level raised by checkTagFiles.
        settings.getSkinDecorator().getFrame().setTitle(getLevelName());
    }

    /**
     * Rewrites an existing value through setEncodedValue; a missing key stays absent rather than
     * being written.
     */
    private void copyCredential(IniFile iniFile, String sectionName, String keyName)
    {
        String data = iniFile.getValue(sectionName, keyName, null);

        if(data == null) return;

        iniFile.setEncodedValue(sectionName, keyName, data);
    }

    /**
     * Each writer returns quietly when its source file is absent.
     */
    private void writeDefaultSettings()
    {
        writeStudentSettings();
        writeTeacherSettings();
        writeMasterInfo();
    }

    private void writeStudentSettings()
    {
        String iniPath = "settings.kjos.student.unencrypted.txt";

        if(FileUtil.exists(iniPath) == false) return;

        IniFile iniFile = new IniFile(iniPath);

        // The licensing key is a checksum of the file as loaded, taken before the directives and
        // encoded credentials are added. MastUsr and MastPwd are then stored encoded, and the
        // result is saved to the ini path.
        iniFile.putValue("Licensing", "Key", settings.getTestReporter().checksumOf(iniFile));
        iniFile.addDirective("Licensing", true);
        iniFile.addDirective("Version", true);
        iniFile.addDirective("PlugIns", true);
        iniFile.addDirective("FTP", true);
        iniFile.addDirective("MasterSwitches", true);
        iniFile.addDirective("VBOOK", true);
        copyCredential(iniFile, "FTP", "MastUsr");
        copyCredential(iniFile, "FTP", "MastPwd");

        try
        {
            iniFile.loadFromPathAndSave("settings.kjos.student.ini");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private void writeTeacherSettings()
    {
        String iniPath = "settings.kjos.teacher.unencrypted.txt";

        if(FileUtil.exists(iniPath) == false) return;

        IniFile iniFile = new IniFile(iniPath);

        // Same steps as the student writer, applied to the teacher files.
        iniFile.putValue("Licensing", "Key", settings.getTestReporter().checksumOf(iniFile));
        iniFile.addDirective("Licensing", true);
        iniFile.addDirective("Version", true);
        iniFile.addDirective("PlugIns", true);
        iniFile.addDirective("FTP", true);
        iniFile.addDirective("MasterSwitches", true);
        iniFile.addDirective("VBOOK", true);
        copyCredential(iniFile, "FTP", "MastUsr");
        copyCredential(iniFile, "FTP", "MastPwd");

        try
        {
            iniFile.loadFromPathAndSave("settings.kjos.teacher.ini");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private void writeMasterInfo()
    {
        String iniPath = "KJOSMasterInfo.txt";

        if(FileUtil.exists(iniPath) == false) return;

        IniFile iniFile = new IniFile(iniPath);

        // Cuts the extension but keeps the dot: "name.txt" becomes "name.", and the save target is
        // "name.ini".
        iniPath = iniPath.substring(0, iniPath.lastIndexOf(".") + 1);
        iniFile.addDirective("System", true);
        iniFile.addDirective("Text", true);
        iniFile.addDirective("FTP", true);
        // Unlike the other two writers, this one sets a TextCodec line filter, encodes Usr and
        // Pwd, and adds no licensing key.
        iniFile.setLineFilter(new TextCodec());
        copyCredential(iniFile, "FTP", "Usr");
        copyCredential(iniFile, "FTP", "Pwd");

        try
        {
            iniFile.loadFromPathAndSave(iniPath + "ini");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private void checkTagFiles()
    {
        // A programmer tag file is checked first and wins over a web designer tag. Its Tag/Key
        // must match the expected value ignoring case, or the preference level stays.
        if(FileUtil.exists("programmerLevel.tag") == true)
        {
            IniFile keyFile = new IniFile("programmerLevel.tag");
            String tagKey = keyFile.getValue("Tag", "Key", "");

            if(tagKey.equalsIgnoreCase("Real Tag"))
            {
                userLevel = LEVEL_PROGRAMMER;
            }
        }
        else if(FileUtil.exists("webDesignerLevel.tag") == true)
        {
            IniFile keyFile = new IniFile("webDesignerLevel.tag");
            long keyValue = keyFile.getLong("Tag", "Key1", 0L);

            // Key2 has to be three times Key1; Key1 is also the expiry time.
            if(keyValue * 3L != keyFile.getLong("Tag", "Key2", 0L))
            {
                return;
            }

            // Key1 is compared with the current time in milliseconds since the epoch. For example,
            // Key1 = 1000 and Key2 = 3000 pass the product check but are already expired, so the
            // message is shown and the level stays.
            long timeNow = System.currentTimeMillis();

            if(timeNow > keyValue)
            {
                settings.getDialogManager().showMessageWithListener("Web Designer Key",
                                                       "Your WEB Designer Access key has expired.  Contact Examplesoft for a new one.", null);
                return;
            }

            userLevel = LEVEL_WEB_DESIGNER;
        }
    }

    /**
     * The catalog is stored before SettingsApplier starts, because applyProducts reads it back
     * through the active plan.
     */
    public void setServices(AppConfig productCatalog, EntryList localServices)
    {
        this.productCatalog = productCatalog;
        this.emailServices = localServices;
        new SettingsApplier().start();
    }

    /**
     * Each button's cached file path is checked against the current user's profile. Audio-recorder
     * and MWT buttons that verify are checked; no button is unchecked here. currentUser must be
     * set.
     */
    private void checkLicensedButtons(HtmlPanel page)
    {
        HtmlButton[] buttonArray = page.getPageViews();

        for(int index = 0; index < buttonArray.length; index++)
        {
            HtmlButton button = buttonArray[index];
            String path = settings.getCacheManagerInstance().getCachedFile(button.getPlaybackUrl());

            if(button.getSubtype() == HtmlButton.SUB_AUDIO_RECORDER &&
                    currentUser.verifyProfile(path) == true)
            {
                button.setChecked(true);
            }

            if(button.getSubtype() == HtmlButton.SUB_MWT &&
                    currentUser.verifyProfile(path) == true)
            {
                button.setChecked(true);
            }
        }
    }

    private void syncEmailService()
    {
        // Returns unless the user needs a service that is not custom; otherwise the local entry is
        // looked up by the user's service name. The modal dialog blocks until dismissed, then the
        // reset follows.
        if(currentUser.needsEmailService() == false) return;

        EmailServiceConfig userService = currentUser.getEmailService();

        if(userService.isCustomService() == true) return;

        EmailServiceConfig localService = emailServices.findEntry(
                    userService.getServiceName());
        if(localService == null)
        {
            // The selected service is no longer available, so the user has to pick another one.
            JOptionPane.showMessageDialog(settings.getSkinDecorator().getFrame(),
                                          "The email service [" + userService.getServiceName() +
                                          "] is no longer available for use.\n" +
                                          "Please go to Setup to select another service for emailing.");

            currentUser.setEmailService(new EmailServiceConfig());

            return;
        }

        if(localService.isSameAs(userService) == false)
        {
            // Update in the memory, saved version and let the user know about it.
            localService.copyTo(userService);

            currentUser.trySave(true);

            settings.getDialogManager().showMessageWithListener("Automatic Update",
                                                  "Your email service settings for [" +
                                                  userService.getServiceName() + "] have been updated.", null);
        }
    }

    /**
     * Version and name both get the user's email. The subject is used as is, while the body gets
     * token replacement.
     */
    public CommandSpec buildSettingsDocument()
    {
        CommandSpec resultData = new CommandSpec();

        resultData.setVersion(currentUser.getUserEmail());
        resultData.setName(currentUser.getUserEmail());
        resultData.setCategory(productCatalog.getPasswordEmailSubject());
        resultData.setNotes(replaceUserTokens(productCatalog.getPasswordEmailContent()));

        return resultData;
    }

    private String replaceUserTokens(String nodeData)
    {
        // Plain String.replace on every occurrence; <signInName> is filled with the full name, the
        // same as <wholeName>. For example, "Hi <firstName>" with first name Lee gives "Hi Lee". A
        // null profile field makes replace throw.
        return nodeData.replace("<firstName>", currentUser.getFirstName())
                .replace("<lastName>", currentUser.getLastName())
                .replace("<wholeName>", currentUser.getFullName())
                .replace("<signInName>", currentUser.getFullName())
                .replace("<password>", currentUser.getPassword());
    }

    /**
     * Addresses the teacher: name is the teacher's email while version holds the user's email.
     * Subject and body both get token replacement.
     */
    public void fillSettingsDocument(CommandSpec document)
    {
        document.setVersion(currentUser.getUserEmail());
        document.setName(currentUser.getTeacherEmail());
        document.setCategory(replaceUserTokens(productCatalog.getTeacherEmailSubject()));
        document.setNotes(replaceUserTokens(productCatalog.getTeacherEmailContent()));
    }

    public WizardContext createDownloadPanel()
    {
        return new WizardContext(this);
    }

    public SignInPanel createMediaView()
    {
        return new SignInPanel(this);
    }

    public VBookListPanel createMenuBuilder()
    {
        return new VBookListPanel(this);
    }

    public ContinuePanel createContinuePanel()
    {
        return new ContinuePanel(this);
    }

    public AnalyzerSession getSettings()
    {
        return settings;
    }

    public PageContainer getDownloadPanel()
    {
        return downloadPanel;
    }

    public PublisherUrls getInitTrigger()
    {
        return initTrigger;
    }

    public EntryList getEmailServices()
    {
        return emailServices;
    }

    public ProfileList getMenuState()
    {
        return menuState;
    }

    public UserProfile getCurrentUser()
    {
        return currentUser;
    }

    /**
     * The user is added to the profile list before syncing. The notifier is built from the email
     * service as it stands after the sync, so findContent uses the synced settings.
     */
    public void setCurrentUser(UserProfile currentUser)
    {
        this.currentUser = currentUser;
        menuState.addProfile(currentUser);
        syncEmailService();

        contentLookup = new Notifier(currentUser.getEmailService(),
                                     currentUser.getUserEmail(), currentUser.getUserEmailPassword());
    }

    /**
     * Only a different entry, compared by reference, clears the download URL, so reselecting the
     * same book keeps it. The URL source then gets the entry's source URL and file name, and the
     * recent product is saved. currentUser must already be set.
     */
    public void selectBook(UserProfile.ProfileProduct entry)
    {
        if(this.selectedBook != entry)
        {
            clearDownloadUrl();
        }

        selectedBook = entry;
        initTrigger.setProductCode(entry.sourceUrl);
        initTrigger.setAccountName(entry.fileName);
        currentUser.setRecentProduct(entry.productId);
        currentUser.trySave(true);
    }

    public UserProfile.ProfileProduct getSelectedBook()
    {
        return selectedBook;
    }

    public boolean hasSelectedBook()
    {
        if(selectedBook != null) return true;

        return false;
    }

    public AppConfig.ConfigProduct[] getSelectedBookEntries()
    {
        // Looks products up by the selected book's file name, so a book must already be selected.
        return productCatalog.findProducts(selectedBook.fileName);
    }

    public void clearDownloadUrl()
    {
        downloadUrl = null;
    }

    public void setDownloadUrl(URL downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public URL getDownloadUrl()
    {
        return downloadUrl;
    }

    public AppConfig getProductCatalog()
    {
        return productCatalog;
    }

    public MediaDownloaderPanel getProductPanel()
    {
        return productPanel;
    }

    public UserFilesPanel getVbookPicker()
    {
        return mediaView;
    }

    public UpdateChecker getSettingsPanel()
    {
        return settingsPanel;
    }

    public EmailSender findContent(CheckGroup book)
    {
        // Null until setCurrentUser has built the notifier.
        return contentLookup == null ? null : contentLookup.createTask(book);
    }

    public boolean isUserLevel(int level)
    {
        if(userLevel == level) return true;

        return false;
    }

    public int getUserLevel()
    {
        return userLevel;
    }

    public boolean hasLevelAtLeast(int level)
    {
        // For example, a web designer (2) passes hasLevelAtLeast(LEVEL_BASIC) but not
        // hasLevelAtLeast(LEVEL_PROGRAMMER).
        if(userLevel >= level) return true;

        return false;
    }

    public String getLevelName()
    {
        String[] names = settings.getSettingsStore().getPreferences().getStringArray("VBook", "LevelNames");

        // An empty array gives a fixed placeholder; otherwise the level is the index, so level 2
        // picks the third name.
        if(names.length == 0) return "Undefined in settings";

        return names[userLevel];
    }

    public String getInstallerName(boolean forDisplay)
    {
        String downloadUrl;

        // The platform picks the Mac or Windows preference key. forDisplay returns the URL-encoded
        // form; otherwise the raw value is returned, which is null when the key is missing.
        if(SwingUtils.isMacOs() == true)
        {
            downloadUrl = settings.getSettingsStore().getPreferences().getValue("VBook", "MWTDownloadMac", null);
        }
        else
        {
            downloadUrl = settings.getSettingsStore().getPreferences().getValue("VBook", "MWTDownloadWin", null);
        }

        if(forDisplay == true) return FileUtil.encodeUrl(downloadUrl);

        return downloadUrl;
    }

    public void saveRecentUser(UserProfile currentUser)
    {
        settings.getSettingsStore().getPreferences().putValue("VBook", "RecentUserFirst", currentUser.getFirstName());
        settings.getSettingsStore().getPreferences().putValue("VBook", "RecentUserLast", currentUser.getLastName());
    }

    public AppConfig.UpdateEntry findStudioProduct()
    {
        AppConfig.UpdateEntry entry = null;
        int threshold = -1;

        // LEVEL_NONE users get the Practice Studio entry, every other level gets Teacher Studio.
        // Either is returned only when its version is strictly above 5: version 5 yields null, 6
        // returns the entry.
        if(isUserLevel(LEVEL_NONE))
        {
            entry = productCatalog.findUpdate("Practice Studio");
            threshold = PRACTICE_STUDIO_THRESHOLD;
        }
        else
        {
            entry = productCatalog.findUpdate("Teacher Studio");
            threshold = TEACHER_STUDIO_THRESHOLD;
        }

        if(entry == null) return null;

        if(entry.getVersion() > threshold) return entry;

        return null;
    }

    public boolean isVisibleAtViewerVersion(HtmlPanel page)
    {
        // With the default viewerVersion of 1, status codes 0 and 1 are visible and 2 is not.
        if(page.getStatusCode() <= viewerVersion) return true;

        return false;
    }

    public void applyDisplayFilter(SkinDecorator decorator)
    {
        // Forwards the decorator to the three panels built in initialize, so initialize must have
        // run first.
        downloadPanel.applyTheme(decorator);
        mediaView.onSessionChanged(decorator);
        productPanel.onPreferencesChanged(decorator);
    }
}
