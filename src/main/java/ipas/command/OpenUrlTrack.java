package ipas.command;

import app.browser.UriOpener;
import ipas.gui.BrowserPanel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.net.URL;

import javax.swing.Timer;

/**
 * This class handles the OPEN_URL track in GoScript.
 */
public class OpenUrlTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "OPEN_URL";

  private URL url;

  private String address;

  private BrowserPanel browser = null;

  private boolean useBrowser;

  private boolean isFile;

  /**
   * Used only when another program shows the page. Five seconds after start, it stops the track
   * and moves to the next step.
   */
  private Timer timer = new Timer(5000, new ActionListener()
  {
    public void actionPerformed(ActionEvent ae)
    {
      stop();
      advance();
    }
  });

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public OpenUrlTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    // '|' in the directive stands for '/', e.g. "a|b|c" becomes "a/b/c".
    address = dir.getSub().replace('|', '/');
    useBrowser = dir.hasOption("BROWSER");
    isFile = dir.hasOption("FILE");
  }

  /**
   * Displays the page in an internal browser or by opening another program to
   * display the page. If another program is used, after 5 seconds the view
   * automatically moves to the next step.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    super.start();
    browser = new BrowserPanel();
    browser.setStatusColor(getFlow().getSkinDecorator());
    try
    {
      if (useBrowser)
      {
        if (isFile)
        {
          // A file is resolved under the working directory plus the shared files directory. "." is
          // used if user.dir is not set.
          String path = System.getProperty("user.dir", ".");
          URI uri = UriOpener.fileUri(path + File.separator
              + getSharedFilesDir(), address);
          new UriOpener(getSession().getFrame()).openUri(uri);
        } else
        {
          new UriOpener(getSession().getFrame()).openString(address);
        }
        browser.showBrowserView(true);
      } else
      {
        browser.showBrowserView(false);
        url = new URL(address);
        browser.showPage(url);
      }
    } catch (Exception ex)
    {
      // Any failure to open or load the address skips this step.
      browser = null;
      stop();
      advance();
      return;
    }
    // The internal browser waits for the user, so only the other-program path uses the timer.
    if (useBrowser)
      timer.start();
    getView().addContent(browser);
  }

  /**
   * Closes the internal browser, if used.
   */
  @Override
  public synchronized void stop()
  {
    super.stop();
    timer.stop();
    getView().removeContent(browser);
  }

}
