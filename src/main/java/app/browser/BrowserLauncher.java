package app.browser;

import com.apple.mrj.MRJFileUtils;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Launches browsers and email software.
 */
public class BrowserLauncher {

    private Frame owner;
    private boolean isMac;

    /**
     * Creates a newly initialized BrowserLauncher instance.
     * @param owner The frame that owns any error dialog
     */
    public BrowserLauncher(Frame owner) {
        this.owner = owner;
        // Any os.name containing "mac", in any case, selects the Mac path.
        isMac = (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1);
    }

    /**
     * Opens the URL using the default browser.
     * @param url The URL to open
     */
    public void openUrl(URL url) {
        launch(url.toString());
    }

    /**
     * Launches the default browser.
     * @param url The URL text to open
     */
    public void launch(String url) {
        // Only a thrown exception counts as failure. A process that starts but opens nothing still
        // counts as success.
        boolean success = true;

        if (isMac) {
            try {
                MRJFileUtils.openURL(url);
            } catch (IOException ioe) {
                System.out.println(ioe);
                success = false;
            }
        } else {
            try {
                // The fallbacks run in order, and each runs only if the previous attempt threw:
                // "start", then rundll32, then Desktop.browse.
                Runtime.getRuntime().exec("start " + url);
            } catch (IOException ioe) {
                success = false;
            }
            if (!success) {
                // Reset before trying rundll32, so success here reflects that attempt alone.
                success = true;
                try {
                    Runtime.getRuntime().exec(new String[]{
                        "rundll32", "url.dll,FileProtocolHandler", url});
                } catch (IOException ioe) {
                    success = false;
                }
            }
            if (!success) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                    success = true;
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
        // The dialog appears only when every attempt for this platform failed.
        if (!success) {
            JOptionPane.showMessageDialog(owner, "Unable to launch your default browser.");
        }
    }

    /**
     * Launches the default email software.
     */
    public void openMail(String mailtoUrl) {
        try {
            if (isMac) {
                MRJFileUtils.openURL(mailtoUrl);
            } else {
                try {
                    Runtime.getRuntime().exec("start " + mailtoUrl);
                } catch (IOException ioe) {
                    // An IOException from this call reaches the outer catch and shows the dialog.
                    Desktop.getDesktop().mail(URI.create(mailtoUrl));
                }
            }
        } catch (IOException ioe) {
            JOptionPane.showMessageDialog(owner, "Unable to launch your default email software.");
        }
    }
}
