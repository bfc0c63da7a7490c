package ipas.command;

import ipas.dialogs.IniSettings;
import ipas.gui.BlinkingButton;
import ipas.gui.ScriptPanel;
import ipas.licensing.ViewEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.Timer;

/**
 * This class handles the PICKSCRIPT track in GoScript.
 */
public class PickScriptTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "PICKSCRIPT";

  private ScriptStep browser;

  private ScriptPanel picker = null;

  private BlinkingButton backButton = null;

  /**
   * Fires once, 200 ms after the list is shown, because start turns repeats off. It reselects the
   * last chosen script, focuses the list and passes the back button to the dispatcher.
   */
  private Timer timer = new Timer(200, new ActionListener()
  {
    public void actionPerformed(ActionEvent ae)
    {
      picker.selectById(getFlow().getSessionStats().getLong(
          "LAST_SCRIPTID_SELECTED", -1L));
      picker.focusList();
      getDispatcher().fireComponentIndexEvent(backButton, ViewEvent.TYPE_MIDDLE_FIRST);
    }
  });

  private ActionListener selectionListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent ae)
    {
      // Hands the chosen file to the script step and remembers its id, so the next visit
      // preselects it.
      browser.setFile(picker.getSelectedKey());
      getFlow().getSessionStats().putLong("LAST_SCRIPTID_SELECTED",
          picker.getSelectedId());
      getFlow().logMessage("MOUSE_CLICK");
      stop();
      advance();
    }
  };

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public PickScriptTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    // The sub-label names the ScriptStep that receives the choice. Its series and group decide
    // which folder is listed.
    browser = (ScriptStep) getContext().findStep(dir.getSub());
    String backParams = dir.getString("BackBtn", (String) null);
    if (backParams != null)
    {
      // Only the first name/value pair of BackBtn is used.
      String[] names = TrackParams.splitNames(backParams);
      String[] values = TrackParams.splitValues(backParams);
      backButton = createNavButton(names[0], values[0]);
    }
  }

  /**
   * Returns the ".scp" names in the folder, matching the extension in any case, or null if the
   * folder cannot be listed. When STEP_4 is restricted, at most the first 2 are kept, e.g. 5 files
   * give 2.
   */
  private String[] listScripts(String folder)
  {

    String[] list = new File(folder).list(new FilenameFilter()
    {
      public boolean accept(File dir, String name)
      {
        return name.toLowerCase().endsWith(".scp");
      }
    });

    if (list != null && getFlow().getTestReporter().isRestricted(IniSettings.STEP_4))
    {
      final int max = 2;
      int count = Math.min(list.length, max);
      String[] kept = new String[count];
      for (int i = 0; i < count; i++)
        kept[i] = list[i];
      return kept;
    }
    return list;
  }

  /**
   * Lists the script files of the current series and group so the user can
   * select one. If the group folder cannot be listed, the series folder is
   * used instead. If there is just one file, it is selected directly or the
   * view jumps to the back button's target.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
      return;
    super.start();

    String path = getFlow().getPathConfig().getLessonsDir() + browser.getSeries() + '/'
        + browser.getGroup() + '/';
    String[] files = listScripts(path);

    // If the group folder cannot be listed, the series folder is used. The group is cleared so the
    // script step matches the folder actually listed.
    if (files == null)
    {
      browser.setGroup(null);
      path = getFlow().getPathConfig().getLessonsDir() + browser.getSeries() + '/';
      files = listScripts(path);
    }
    picker = new ScriptPanel(getFlow(), browser);
    picker.addActionListener(selectionListener);
    picker.load(path, files);
    // A single script is never shown in a list. Inside a group pick it is chosen at once.
    // Otherwise the flow jumps to the back button's target.
    if (files.length == 1)
    {
      if (getContext().getRunningStep().hasName(GroupPickCommand.GROUP_TYPE))
      {
        picker.selectByKey(null);
        picker.pressNext();
      } else if (backButton != null)
      {
        stop();
        getContext().gotoLabel(backButton.getActionCommand());
      }
      return;
    }
    getView().clearPanels();
    picker.applyTheme(getFlow().getSkinDecorator());
    getView().addContent(picker);
    timer.setRepeats(false);
    timer.start();
  }

  /**
   * Unregisters the back button and removes the user interface.
   */
  @Override
  public synchronized void stop()
  {
    // Makes a second stop a no-op, so the picker is removed only once.
    if (!isActive())
      return;
    getDispatcher().fireComponentEvent(backButton);
    getView().removeContent(picker);
    picker = null;
    super.stop();
  }

}
