/*
 * Drives the "update available" flow. showUpdateDialog asks the coordinator for an update entry.
 * If there is one, it offers a download; if not, it reports "no update" unless called silently.
 * UpdateNowListener either postpones the next check by updateDelayDays or starts a CacheWorker
 * download whose progress goes to updateListener. When the download completes, updateListener
 * offers to install, and InstallerOpenListener copies the installer into the install root's
 * Installers folder, opens that folder and shows a closing dialog whose listener exits the
 * program. checkForUpdates runs the silent check only when the settings store says a check is due.
 */
package ipas.vbook;

import app.browser.UriOpener;
import app.util.CacheWorker;
import app.util.FileUtil;
import app.util.StateListenerAdapter;
import app.util.TypedValue2;
import ipas.licensing.AnalyzerSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.net.URL;

public class UpdateChecker
{
	/**
	 * The coordinator's settings object. Every dialog, the settings store, the cache manager, the
	 * path configuration and the skin frame are reached through it.
	 */
	private AnalyzerSession frame;
	private VBookCoordinator application;
	/**
	 * One value drives both the number of days shown in the dialog text and the delay passed to
	 * scheduleUpdateCheck, so the two always agree.
	 */
	private static int updateDelayDays = 3;

	public UpdateChecker(VBookCoordinator application)
	{
		this.application = application;
		frame = application.getSettings();
	}
	
	/**
	 * When silent is true and no update exists, nothing is shown at all.
	 */
	public void showUpdateDialog(boolean silent)
	{
		// A null result means no update is available.
		AppConfig.UpdateEntry ue = application.findStudioProduct();
		if (ue != null)
		{
            frame.getDialogManager().showFormDialog(
			    application.getLevelName() + " Update found...",
				"There is a FREE update currently available online for this program!!!" +
					"\n\n" +
                    "Do you want to download the update now, or wait " + updateDelayDays + " days to be asked again?",
				"  Update Now  ",
				"  Update Later  ",
                null,
                new UpdateNowListener(ue));
		}
		else if (silent == false)
		{
            frame.getDialogManager().showMessageWithListener(
                "No Update Found...",
				"This version of \"" + application.getLevelName() + "\" is the current version.",
                null);
		}
	}

	public void checkForUpdates()
	{
		// Passes silent=true, so a scheduled check only interrupts the user when an update was
		// found.
		if (frame.getSettingsStore().isUpdateDue())
        {
            showUpdateDialog(true);
		}
	}

	//////////////////////////////////////////////
	// INNER CLASSES
    //////////////////////////////////////////////

    private class ExitListener
        implements ActionListener
    {
        public ExitListener() { }

        public void actionPerformed(ActionEvent ev)
        {
            // Ends the JVM whatever the event is. It is attached to the dialog shown after the
            // installer folder is opened.
            System.exit(0);
        }
    }

    private class UpdateNowListener
        implements ActionListener
    {
        private AppConfig.UpdateEntry ue;

        public UpdateNowListener(AppConfig.UpdateEntry ue)
        {
            this.ue = ue;
        }

        public void actionPerformed(ActionEvent ev)
        {
            // The dialog's result arrives as the event ID. KIND_ERROR reschedules the check,
            // KIND_WARNING starts the download, and any other ID does nothing.
            if (ev.getID() == frame.getDialogManager().KIND_ERROR)
            {
                frame.getSettingsStore().scheduleUpdateCheck(updateDelayDays);
            }
            else if (ev.getID() == frame.getDialogManager().KIND_WARNING)
            {
                // The worker's URL comes from the init trigger, built from the entry's decoded
                // path. Completion notification is enabled so that updateListener sees the
                // finished state.
                CacheWorker worker = frame.getCacheManagerInstance().createEmptyWorker(true);
                worker.setUrl(application.getInitTrigger().getDownloadFileUrl(ue.getDecodedPath()));
                worker.setNotifyOnComplete(true);
                worker.startWithListener(updateListener);
            }
        }
    }

    private class InstallerOpenListener
        implements ActionListener
    {
        private URL installerUrl;

        public InstallerOpenListener(URL installerUrl)
        {
            this.installerUrl = installerUrl;
        }

        public void actionPerformed(ActionEvent ev)
        {
            if (ev.getID() == frame.getDialogManager().KIND_WARNING)
            {
                // The URL's path component is used directly as the source file path for the copy.
                String installerPath = installerUrl.getPath();
                String installerName = FileUtil.getFileName(installerPath);
                // The install root is joined to "Installers/" by plain concatenation. The folder
                // is created before the copy so that the copy has a destination.
                String installerFolder = frame.getPathConfig().getInstallRoot() + "Installers/";

                new File(installerFolder).mkdirs();
                FileUtil.copyFile(installerPath, installerFolder + installerName);

                try
                {
                    URI uri = UriOpener.fileUri(installerFolder, "");
                    UriOpener opener = new UriOpener(frame.getSkinDecorator().getFrame());
                    opener.openUri(uri);
                }
                catch (Exception ex)
                {
                    // A failure to open the folder is only printed. The instructions dialog and
                    // the exit still follow.
                    ex.printStackTrace();
                }

                // The dialog is given a timeout argument of 10000 and ExitListener, so once that
                // listener fires the program ends and the user can run the installer.
                frame.getDialogManager().showAutoClosingDialog(
				    application.getLevelName() + " Update",
				    "Please wait while the installer folder opens.  \n\n" +
					    "After the installer folder is opened, double-click on the installer named:\n"
                            + "\n           " + FileUtil.getFileName(installerUrl.getFile()),
                    10000,
                    new ExitListener());
            }
        }
    }

    private StateListenerAdapter updateListener = new StateListenerAdapter()
    {
        public void onChange(TypedValue2 updateValue)
        {
            // CODE_4 only shows the "downloading" notice and does not return. The same value is
            // still checked for CODE_6 below.
            if (updateValue.hasIntValue(TypedValue2.CODE_4))
            {
                frame.getDialogManager().showMessageWithListener(
                    application.getLevelName() + " Update",
                    "Your update is currently downloading.  When it is ready to install," +
                        " you will be notified.\n\n",
                    null);
            }

            // Only a CODE_6 value that is enabled leads to the install offer. Any other value ends
            // here.
            if (updateValue.hasIntValue(TypedValue2.CODE_6) == false)
            {
                return;
            }

            if (updateValue.isEnabled() == false)
            {
                return;
            }

            frame.getDialogManager().showOptionDialog(
			    application.getLevelName() + " Update",
			    "Your update has been downloaded and is ready to install." +
				    "\n\n" + 
				    "Do you want to exit the program and install the update now?" +
                    "\n\n" +
                    "If you want to install the update later, go to Settings and select \"Check for Available Updates\".",
                new InstallerOpenListener(updateValue.getAltUrl()));
        }

        // Intentionally empty. The end of a download needs no handling here.
        public void onEnd(TypedValue2 updateValue)
        {
        }

        public void onStart(TypedValue2 updateValue)
        {   
            // A disabled value at start is treated as a failure. The LEVEL_5 index gets the "no
            // connection" message, and every other index shows the worker's own error text.
            if (updateValue.isEnabled() == false)
            {
                if (updateValue.getIndex() == TypedValue2.LEVEL_5)
				{
                    frame.getDialogManager().showMessageWithListener(
                        "Unable to find server...",
						"It will be necessary to connect to the internet to download the update." +
							"Check your internet connection and try again.\n\n\n\n\n",
                        null);
				}
                else
				{
                    frame.getDialogManager().showMessageWithListener(
                        "Update download error...", 
                        "There is a problem downloading this update.\n\n"
						    + updateValue.getString(),
                        null);
				}
            }
        }
    };
}
