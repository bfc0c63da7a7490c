/*
 * Resolves the install, app-data, documents and temp locations used by the application. The roots
 * are computed once in the constructor. When developmentPaths.ini exists in the working directory,
 * most resource lookups read the "Paths" section of that file instead of the fixed relative
 * defaults. Per-user folders such as cache, lessons and skins are built on the documents
 * directory. The temp folders used by the external tools are built on the install root.
 */
package ipas.licensing;

import app.util.FileUtil;
import app.util.IniFile;
import app.util.SwingUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Contains paths necessary for accessing installation resources.
 */

public class Paths {

    private AnalyzerSession host;
    private String appDataRoot;
    private String userDataDir;
    private String documentsRoot;
    private String documentsDir;
    private String installRoot;
    private String tempRoot;
    private IniFile devPaths = null;

    public Paths(AnalyzerSession host) {

        this.host = host;

        // The file is looked up relative to the working directory. Its presence switches every
        // devPaths check below to development values.
        if (FileUtil.fileExists("developmentPaths.ini"))
            devPaths = new IniFile("developmentPaths.ini");

        if (devPaths != null)
            appDataRoot = devPaths.getValue("Paths", "toAppDataRoot", null);
        else
            appDataRoot = FileUtil.getDefaultAppDataRoot();

        tempRoot = FileUtil.getDefaultTempRoot();
        // Creates the directory if needed, and the returned path is what getUserDataDir reports.
        userDataDir = FileUtil.ensureDirectory(appDataRoot+FileUtil.getSeparator(), true);

        documentsRoot = FileUtil.getDefaultDocumentsRoot();
        documentsDir = FileUtil.ensureDirectory(documentsRoot+FileUtil.getSeparator(), true);

        installRoot = FileUtil.getInstallRoot();
    }

    public String getLibRoot() {
        // A relative path, so it resolves against the process working directory.
        return "lib/";
    }

    public String getBinDir() {

        // In development mode the ini value is appended directly to the install directory, with no
        // separator added.
        return devPaths==null? FileUtil.getInstallDir()+"/bin/" :
                FileUtil.getInstallDir() + devPaths.getValue("Paths", "toAppRootBin", null);

    }

    public String getUserDataDir() {
        return userDataDir;
    }

    public String getDocumentsDir() {
        return documentsDir;
    }

    public String getAppDataRoot() {
        return appDataRoot;
    }

    public String getTempRoot() {
        return tempRoot;
    }

    public String getInstallRoot() {
        return installRoot;
    }

    public String getFactoryDir() {
        return devPaths==null? getLibRoot()+"factory/" : devPaths.getValue("Paths", "toFactory", null);
    }

    public String getFactorySettingsFile() {
        return devPaths==null? getFactoryDir()+"settings.ini" : devPaths.getValue("Paths", "toFactorySettingsFile", null);
    }

    public String getImagesDir() {
        return devPaths==null ? getLibRoot()+"images/" : devPaths.getValue("Paths", "toAppRootLib", null)+"images/";
    }

    public String getImage(String name) {
        return getImagesDir()+name;
    }

    public String getCursorsDir() {
        return devPaths==null ? getLibRoot()+"cursors/" : devPaths.getValue("Paths", "toAppRootLib", null)+"cursors/";
    }

    public String getEffectsDir() {
        return devPaths==null ? getLibRoot()+"effects/" : devPaths.getValue("Paths", "toAppRootLib", null)+"effects/";
    }

    public String getNotationDir() {
        return devPaths==null ?getLibRoot()+"notation/" : devPaths.getValue("Paths", "toAppRootLib", null)+"notation/";
    }

    public String getInstrumentsDir() {
        return devPaths==null ? getLibRoot()+"instruments/" : devPaths.getValue("Paths", "toAppRootLib", null)+"instruments/";
    }

    public String getFontsDir() {
        return devPaths==null ?getLibRoot()+"fonts/" : devPaths.getValue("Paths", "toAppRootLib", null)+"fonts/";
    }

    public String getCacheDir() {
        return getDocumentsDir()+"cache/";
    }

    public String getTempDir() {
        return getDocumentsDir()+"temp/";
    }

    public String getIpasTempDir() {
        return installRoot+"temp/ipas/";
    }

    public String getMwtTempDir() {
        return installRoot+"temp/mwt/";
    }

    public String getLessonsDir() {
        return getDocumentsDir()+"lessons/";
    }

    public String getAssessmentsDir() {
        return getDocumentsDir()+"assessments/";
    }

    public String getPptDir() {
        return getDocumentsDir()+"ppt/";
    }

    public String getSkinsDir() {
        return getDocumentsDir()+"lib/skins/";
    }

    public String getSettingsDir() {
        return getLibRoot()+"settings/";
    }

    /**
     * Search order: the user's documents skins, then the relative lib/skins folder, then the
     * default skin. Example: "blue" checks documentsDir + "lib/skins/blue", then "lib/skins/blue".
     */
    public String getSkinDir(String skin) {

        if (skin == null)
            return null;

        String nameInDocuments = getSkinsDir()+skin;

        if (FileUtil.exists(nameInDocuments))
            return nameInDocuments;

        String nameInMwtDevLib = "lib/skins/"+skin;

        if (FileUtil.exists(nameInMwtDevLib))
            return nameInMwtDevLib;

        return getDefaultSkinDir();
    }

    public URL getGuideUrl(String file) {

        try {
            String root = "http://"+getServerHost()+"guide/";
            return new URL(root+file);
        }

        catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * A link without a protocol, such as "intro.html", makes new URL throw and is resolved against
     * the guide root instead.
     */
    public URL resolveUrl(String link) {

        try {
            return new URL(link);
        }

        catch (MalformedURLException e) {
            return getGuideUrl(link);
        }
    }

    public String getServerHost() {
        return host.getSettingsStore().getPublisherRootUrl();
    }

    public String getServerName() {
        return host.getSettingsStore().getPublisherRoot();
    }

    public String getUsersFile() {
        return getLibSettingsDir()+"users.txt";
    }

    public String getLibSettingsDir() {
        return getDocumentsDir()+"lib/settings/";
    }

    public String getStartupScriptFile() {
        return devPaths==null? getLibRoot()+"settings/startup.scp" : devPaths.getValue("Paths", "toScriptFile", null);
    }

    public String getSkinsRoot() {
        // Without development paths this gives "lib/factory/lib/skins/".
        return devPaths==null ? getFactoryDir()+"lib/skins/" : devPaths.getValue("Paths", "toAppRootLib", null)+"skins/";
    }

    public String getAppsRoot() {
        return SwingUtils.isMacOs() ? "/Applications/" : "C:/Program Files/";
    }

    public String getDefaultSkinDir() {
        return devPaths==null ? "lib/skins/default/" : devPaths.getValue("Paths", "toAppRootLib", null)+"skins/default/";
    }


}
