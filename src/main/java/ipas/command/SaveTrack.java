package ipas.command;

import ipas.dialogs.IniSettings;
import ipas.ui.SavePanel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * This class handles the SAVE track in GoScript.
 */
public class SaveTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "SAVE";

  private String fileName = null;

  private SavePanel saveView = null;

  private ActionListener buttonListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent ae)
    {
      handleCommand(ae.getActionCommand());
    }
  };

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public SaveTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    fileName = dir.getSub();
  }

  private void handleCommand(String cmd)
  {
    // Save and cancel end the step the same way. Matching is by prefix, and any other command is
    // ignored.
    if (cmd.startsWith("save"))
    {
      getFlow().logMessage("MOUSE_CLICK");
      stop();
      advance();
    }
    if (cmd.startsWith("cancel"))
    {
      getFlow().logMessage("MOUSE_CLICK");
      stop();
      advance();
    }
  }

  /**
   * If the demo flag is enabled, the save function is disabled and the step
   * automatically moves ahead. Otherwise, starts with the default file name to
   * be saved.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    // In restricted mode the user is told and the step is skipped. The panel is never created and
    // super.start() is never called.
    if (getFlow().getTestReporter().isRestricted(
        IniSettings.STEP_2))
    {
      String msg = "This is a demonstration version and does not save.";
      String title = "iPAS Demonstration";
      JOptionPane.showMessageDialog(getSession().getFrame(), msg, title,
          JOptionPane.INFORMATION_MESSAGE);
      stop();
      advance();
      return;
    }
    saveView = new SavePanel(getSession().getFrame(), getFlow());
    // An empty sub-label keeps the panel's own default file name.
    if (fileName.length() > 0)
      saveView.setFileName(fileName);
    saveView.addActionListener(buttonListener);
    getView().addContent(saveView);
    // The track is marked active only after the panel is in the view.
    super.start();
  }

  /**
   * Performs housekeeping.
   */
  @Override
  public synchronized void stop()
  {
    super.stop();
    // saveView is still null when the restricted path stopped the step.
    if (saveView != null)
      getView().removeContent(saveView);
    saveView = null;
  }

}
