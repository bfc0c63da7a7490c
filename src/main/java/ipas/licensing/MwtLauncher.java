/*
 * Finds installed copies of the external Music Writer Touch program, downloads exercise archives
 * and its installer through the session's cache workers, and hands each exercise to the program.
 * It does the hand-off by writing a workOrder.ini into a work folder and then launching the
 * program. downloadExercise stores the destination path and file name and starts a download. When
 * that download completes, exerciseListener calls openExercise, which goes through
 * handleExerciseRequest to unpackAndLaunch or copyAndLaunch. Both of those call
 * launchInstalledApp, which rescans the apps root and picks a launch route by how many installs it
 * found. destinationPath and fileName are set only by downloadExercise, so later requests reuse
 * whatever it stored last.
 */
package ipas.licensing;

import ipas.AppConstants;
import app.browser.UriOpener;
import app.util.AppLauncher;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.StateListenerAdapter;
import app.util.SwingUtils;
import app.util.TypedValue2;
import app.util.Zipper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

public class MwtLauncher {
  public static String windowsAppName = "Music Writer Touch.exe";
  public static String macAppName = "Music Writer Touch.app";

  private AnalyzerSession context;
  private boolean traceEnabled = false;

  /**
   * Refilled by scanInstalls on every launchInstalledApp and getInstalls call, with one AppInstall
   * per apps-root subdirectory that contains the platform's program.
   */
  private Vector installs = new Vector();
  private AppInstall getInstall(int i) {
    return (AppInstall)installs.elementAt(i);
  }
  /**
   * The path is a directory ending in "/", so launch appends getAppName to form the program path,
   * e.g. appsRoot + "X/" + "Music Writer Touch.exe" when not on macOS.
   */
  public class AppInstall {
    private String path;
    public AppInstall(String path) {
      this.path = path;
    }
    public String getPath2() {
      return path;
    }
    public boolean launch() {
      return AppLauncher.launch(path+getAppName());
    }
  }

  /**
   * Set when the installer worker reports CODE_5 and cleared on any start report or on a CODE_6
   * completion; while true, downloadInstaller refuses to start a second download.
   */
  private boolean installerPending = false;
  private String destinationPath, fileName;
  /**
   * Written as ClientApp into every work order; setClientApp replaces it.
   */
  private String clientApp = AppConstants.publisherName;
  private String exerciseZip, exerciseTitle;

  private StateListenerAdapter exerciseListener = new StateListenerAdapter() {
    @Override
    public void onChange(TypedValue2 value) {
      // Only an enabled CODE_6 change opens the exercise, passing the alternate URL as the archive
      // and the main URL as the second argument.
      if (value.hasIntValue(TypedValue2.CODE_6) && value.isEnabled()) openExercise(value.getAltUrl(), value.getUrl());
    }

    @Override
    public void onStart(TypedValue2 value) {
      // An enabled start needs no message; otherwise the index picks the text: LEVEL_5 means no
      // cached copy and no connection, LEVEL_4 means missing online, and anything else shows the
      // worker's detail string.
      if (value.isEnabled()) return;
      if (value.getIndex() == TypedValue2.LEVEL_5)
        context.getDialogManager().showMessageWithListener("Unable to find server...",
                  "Sorry, there is not a cached copy of this Lumaton Music Writer Touch file on your computer.  It will be necessary to connect to the internet to get the file.\n\nCheck your internet connection and try again.", null);
      else if (value.getIndex() == TypedValue2.LEVEL_4)
        context.getDialogManager().showMessageWithListener("Missing MWT file online...",
                  "This MWT link is missing online at \n"+value.getUrl(), null);
      else
        context.getDialogManager().showMessageWithListener("Download error...",
                  "There is a problem downloading this Lumaton Music Writer File.\n\n"+value.getString(), null);
    }

  };

  private StateListenerAdapter installerListener = new StateListenerAdapter() {
    @Override
    public void onStart(TypedValue2 value) {
      // Cleared before the enabled check, so even a failed start lets the user retry the download.
      installerPending = false;
      if (value.isEnabled()) return;
      if (value.getIndex() == TypedValue2.LEVEL_5)
        context.getDialogManager().showMessageWithListener("Unable to find server...",
                  "It will be necessary to connect to the internet to download the installer.\n\nCheck your internet connection and try again.", null);
      else if (value.getIndex() == TypedValue2.LEVEL_4)
        context.getDialogManager().showMessageWithListener("Missing MWT Installer file online...",
                  "This MWT Installer is missing online.", null);
      else
        context.getDialogManager().showMessageWithListener("Download error...",
                  "There is a problem downloading the installer.\n\n"+value.getString(), null);
    }

    @Override
    public void onChange(TypedValue2 value) {
      if (value.hasIntValue(TypedValue2.CODE_5)) installerPending = true;
      if (value.hasIntValue(TypedValue2.CODE_6) && value.isEnabled()) {
        installerPending = false;
        installDownloaded(value);
      }
    }

    @Override
    public void onEnd(TypedValue2 value) {
    }

  };

  public MwtLauncher(AnalyzerSession context) {
    this.context = context;
    // Trace output to stdout is switched on only by the TraceMWTContact test flag.
    traceEnabled = context.getSettingsStore().isTestFlagSet("TraceMWTContact");
  }

  private void log(String s) {
    if (traceEnabled) System.out.println(s);
  }

  /**
   * The downloaded file's local path comes from the alternate URL; it is copied into install root
   * + "Installers/" under the active plan's installer name, and then the user is offered that
   * folder.
   */
  private void installDownloaded(TypedValue2 value) {
    String fileName = value.getAltUrl().getPath();

    String destFile = context.getActivePlan().getInstallerName(false);
    String destDir = context.getPathConfig().getInstallRoot()+"Installers/";
    // Creating the folder first lets the copy succeed on the first download.
    new File(destDir).mkdirs();
    FileUtil.copyFile(fileName, destDir+destFile);

    context.getDialogManager().hideTimedDialog();
    context.getDialogManager().showFormDialog(
        "Lumaton Music Writer Touch Installation",
        "The \"Lumaton Music Writer Installer\" is now downloaded and ready to use.\n\n"+
        "To install:\n"+
        "\n    1) Click below on \"Open Installer Folder\""+
        "\n    2) When the installer folder opens, double-click on the installer named:\n"+
        "           "+destFile,
        "  Open Installer Folder  ", null, "  Cancel  ", new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Only the "yes" command opens the folder; Cancel and any other command do nothing.
            if (!e.getActionCommand().equalsIgnoreCase("yes")) return;

            try {
              URI uri = UriOpener.fileUri(context.getPathConfig().getInstallRoot()+"Installers/", "");
              (new UriOpener(null)).openUri(uri);
            } catch (Exception e2) {
              e2.printStackTrace();
            }
          }
    });
  }

  private void promptDownload() {
    context.getDialogManager().showFormDialog("Lumaton Music Writer Touch",
        "There is no \"Lumaton Music Writer Touch\" program found on this computer.\n\n"+
        "You will need to install the program before you can use this feature.",
        "  Download Lumaton Music Writer Touch Installer  ", null, "  Cancel  ", new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            if (ae.getActionCommand().equalsIgnoreCase("yes"))
              downloadInstaller();
          }
    });
  }

  /**
   * Used when exactly one install exists: it shows a 20-second auto-closing notice, launches
   * install 0, and on failure reports the install directory and returns false.
   */
  private boolean launchInstalled() {
    context.getDialogManager().showAutoClosingDialog("Starting Music Writer Touch",
        "One moment.....\n\nStarting \"Lumaton Music Writer Touch(tm)\".", 20000, null);
    if (!getInstall(0).launch()) {
      context.getDialogManager().showMessageWithListener("Problem Starting Music Writer Touch",
          "Unable to run the \"Lumaton Music Writer Touch\" that is installed at ("+getInstall(0).getPath2()+").", null);
      return false;
    }
    return true;
  }

  private boolean launchFromPrefs() {
    String path = context.getSettingsStore().getPrefString("MWTAppPath", null);
    String name = context.getSettingsStore().getPrefString("MWTAppName", null);
    // The non-short-circuit | still tests both values; if either pref is missing it returns false
    // without any dialog, so the caller asks the user to choose.
    if (path == null | name == null) return false;

    context.getDialogManager().showAutoClosingDialog("Starting Music Writer Touch",
        "One moment.....\n\nStarting \"Lumaton Music Writer Touch(tm)\".", 20000, null);
    boolean ok = AppLauncher.launch(path+name);
    if (!ok)
      context.getDialogManager().showMessageWithListener("Problem Starting Music Writer Touch",
          "Unable to run the \"Lumaton Music Writer Touch\" that is installed at ("+path+").", null);
    return ok;
  }

  private void promptChooseInstall() {
    context.getDialogManager().showMessage("Pick a Music Writer",
        "There are more than one Music Writer Touch programs installed on your computer.\n\nYou will need to choose which program you want to use.");
    context.getEventDispatcher().fireEvent("PickMWT");
  }

  private String getWorkFolder() {
    return context.getPathConfig().getMwtTempDir();
  }

  /**
   * Lists subdirectories of the apps root and keeps only those that contain the platform-specific
   * program name.
   */
  private void scanInstalls() {
    installs.removeAllElements();

    String path = context.getPathConfig().getAppsRoot();
    String[] files = FileUtil.listSubdirectories(path);
    String app = getAppName();
    for (int i=0;i<files.length;i++) {
      String dir = path+files[i]+"/";
      if (FileUtil.exists(dir+app)) installs.add(new AppInstall(dir));
    }
  }

  public void openFromPath(String filePath, URL templateUrl) {
    try {
      openExercise(new URL("file://"+filePath), templateUrl);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts an exercise fresh: it unzips the archive into the work folder and names the template
   * after the archive's file name without its extension, so "ex1.zip" becomes "ex1".
   */
  private void unpackAndLaunch() {
    String folder = getWorkFolder();
    new File(folder).mkdirs();

    try {
      (new Zipper()).unzip(exerciseZip, folder);
    } catch (Exception e) {
      context.getDialogManager().showMessage("Problem unpacking...",
        "There was a problem unzipping the Music Writer exercise.\n\n"+e.getMessage());
      e.printStackTrace();
      // An unzip failure stops here, so no work order is written and nothing is launched.
      return;
    }

    IniFile work = new IniFile(folder+"workOrder.ini");
    work.putValue("General", "ClientApp", clientApp);
    work.putValue("Document", "TemplateFile", FileUtil.stripExtension(FileUtil.getFileName(exerciseZip)));
    work.putValue("Document", "DestinationPath", destinationPath);
    work.putValue("Document", "FileName", fileName);
    // The work order is saved before launching so the program finds it at startup.
    work.trySaveIfModified();

    if (launchInstalledApp()) {
      // The user's store entry is updated only when launchInstalledApp reports a launch; a
      // download prompt or a choose prompt returns false.
      context.getActivePlan().getCurrentUser().updateStoreEntry(destinationPath, fileName, exerciseTitle);
      log("Launching Music Writer with work order at: "+folder);
    }
  }

  /**
   * Resumes existing work: it copies the user's saved file into the work folder and uses that same
   * file name as the template.
   */
  private void copyAndLaunch() {
    String folder = getWorkFolder();
    new File(folder).mkdirs();
    FileUtil.copyFile(destinationPath+fileName, folder);

    IniFile work = new IniFile(folder+"workOrder.ini");
    work.putValue("General", "ClientApp", clientApp);
    work.putValue("Document", "TemplateFile", fileName);
    work.putValue("Document", "DestinationPath", destinationPath);
    work.putValue("Document", "FileName", fileName);
    work.trySaveIfModified();

    if (launchInstalledApp()) {
      context.getActivePlan().getCurrentUser().updateStoreEntry(destinationPath, fileName, exerciseTitle);
      log("Launching Music Writer with work order at: "+folder);
    }
  }

  public void handleExerciseRequest(String zip, String title) {
    this.exerciseZip = zip;
    this.exerciseTitle = title;

    // If destinationPath + fileName already exists, a three-way dialog follows: YES copies and
    // resumes, NO unpacks and starts over, and Cancel does nothing. A missing file goes straight
    // to unpacking.
    if (FileUtil.exists(destinationPath+fileName))
      context.getDialogManager().showFormDialog("Exercise already accessed...",
        "You have already worked on this exercise.\n\n"+
        "Do you want to open your existing work, or do you want to start over?",
        "Open My Existing Work", "Start Over", "Cancel", new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equalsIgnoreCase("YES")) copyAndLaunch();
            if (e.getActionCommand().equalsIgnoreCase("NO")) unpackAndLaunch();
          }
      });
    else
      unpackAndLaunch();
  }

  public void openExercise(URL zipUrl, URL xmlUrl) {
    // The archive is the zip URL's path, and the current fileName field is passed as the exercise
    // title.
    handleExerciseRequest(zipUrl.getPath(), fileName);
  }

  /**
   * Returns true only when a launch started. Zero installs prompts a download and one install
   * launches directly. Several installs try the saved preference path and, if that is absent, ask
   * the user to choose.
   */
  public boolean launchInstalledApp() {
    scanInstalls();
    if (installs.size() == 0) {
      promptDownload();
    } else if (installs.size() == 1) {
      return launchInstalled();

    } else if (!launchFromPrefs())
      promptChooseInstall();
    else
      return true;

    return false;
  }

  public void downloadExercise(URL zipUri, String destPath, String fileName) {
    // A null URL skips the download and launches the program without writing a work order; the
    // stored destination fields stay as they were.
    if (zipUri == null) {
        launchInstalledApp();
        return;
    }

    this.destinationPath = destPath;
    this.fileName = fileName;

    // The outcome arrives through exerciseListener, whose onStart reports failures and whose
    // onChange opens the finished download.
    context.getCacheManagerInstance().createEmptyWorker(true).startForUrl(exerciseListener, zipUri);
  }

  public void downloadInstaller() {
    if (installerPending) {

      context.getDialogManager().showMessageWithListener("Downloading Lumaton Music Writer Touch",
          "You are already downloading \"Lumaton Music Writer Touch\".\n\n"+
          "You will be prompted when the download is complete.", null);

      return;
    }
    URL url = context.getActivePlan().getInitTrigger().getDownloadsManifestUrl();

    // The waiting message appears only when the downloads manifest is not already cached; a cached
    // copy goes ahead without it.
    if (!context.getCacheManagerInstance().cacheFileExists(url)) {
      context.getDialogManager().showMessageWithListener("Downloading Lumaton Music Writer Touch",
          "One moment.....\n\nDownloading \"Lumaton Music Writer Touch\".\n\n"+
          "You will be prompted when the download is complete.", null);
    }
    context.getCacheManagerInstance().createEmptyWorker(true).startForUrl(installerListener, url);
  }

  /**
   * Rescans before copying, so the array reflects the disk at call time.
   */
  public AppInstall[] getInstalls() {
    scanInstalls();
    AppInstall[] ins = new AppInstall[installs.size()];
    installs.copyInto(ins);
    return ins;
  }

  public String getAppName() {
    return SwingUtils.isMacOs() ? macAppName : windowsAppName;
  }

  public void onReady() {}

  public void setClientApp(String client) {
    clientApp  = client;
  }

}
