/*
 * Shows the groups of the series held by the linked script step, stores the user's choice back
 * into that step, and then advances the script. Starting builds a GroupChooserPanel over the
 * lessons directory plus the step's series, so the series must already be set on that step. The
 * panel may be skipped when it has no groups or only one. Otherwise it is shown, and a one-shot
 * timer restores the last group chosen in this session. The panel's next action stores the choice,
 * stops the command and advances.
 */
package ipas.command;

import ipas.gui.BlinkingButton;
import ipas.gui.GroupChooserPanel;
import ipas.licensing.ViewEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** Lets the user choose a group of the selected series. */
public class GroupPickCommand extends CommandBase
{

  public static String GROUP_TYPE = "PICKGROUP";

  private ScriptStep groupSelector;
  private BlinkingButton backButton = null;
  private GroupChooserPanel groupList = null;
  /**
   * True unless the autoPickWhenOne option is given with a value other than "true" (case ignored).
   */
  private boolean autoPickWhenOne;


  public GroupPickCommand(TrackParams s)
  {
    super(s, GroupPickCommand.GROUP_TYPE);

    groupSelector = (ScriptStep) getContext().findStep(s.getSub());
    autoPickWhenOne = s.getString("autoPickWhenOne", "true").equalsIgnoreCase("true");

    String btnSpec = s.getString("BackBtn", (String) null);
    if (btnSpec != null)
    {
      String[] captions = TrackParams.splitNames(btnSpec);
      String[] actions = TrackParams.splitValues(btnSpec);
      backButton = createNavButton(captions[0], actions[0]);
    }
  }


  /**
   * Construct a list of the groups of the selected series and show it to the user.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
    {
      return;
    }
    super.start();

    // The groups are read from the lessons directory joined directly with the series name, so the
    // series must already be set on groupSelector.
    groupList = new GroupChooserPanel(getFlow(), groupSelector,
                                      getFlow().getPathConfig().getLessonsDir() + groupSelector.getSeries());
    groupList.addNextListener(groupListener);

    // With no groups the group is cleared to an empty string and the script moves straight on.
    // super.start has already made the command active, so this stop does take effect.
    if (groupList.getGroupCount() == 0)
    {
      groupSelector.setGroup("");
      stop();
      advance();
      return;
    }

    // With exactly one group, the panel's next action is triggered automatically when the running
    // step is a series picker. When it is not and a back button exists, the script jumps to the
    // back button's label. In both cases the panel is never added to the view.
    if (autoPickWhenOne && groupList.getGroupCount() == 1)
    {
      if (getContext().getRunningStep().hasName(SeriesPickCommand.SERIES_TYPE))
      {
        groupList.selectGroup(null);
        groupList.pressNext();
      }
      else if (backButton != null)
      {
        stop();
        getContext().gotoLabel(backButton.getActionCommand());
      }
      return;
    }

    getView().revealStage();
    groupList.applyTheme(getFlow().getSkinDecorator());
    getView().addContent(groupList);
    // Fires once after 200 ms, once the panel is on screen, so the selection and focus apply to a
    // displayed list.
    delayTimer.setRepeats(false);
    delayTimer.start();
  }


  /** Remove the groups panel from the view. */
  @Override
  public synchronized void stop()
  {
    // The guard makes a repeated stop do nothing. groupList is cleared here, so the timer and the
    // listener depend on the command still being active when they run.
    if (!isActive())
    {
      return;
    }
    getDispatcher().fireComponentEvent(backButton);
    getView().removeContent(groupList);
    groupList = null;
    super.stop();
  }


  // Selects the last chosen group once the panel is shown.
  private Timer delayTimer = new Timer(200, new ActionListener()
  {
    public void actionPerformed(ActionEvent ev)
    {
      groupList.selectGroup(getFlow().getSessionStats().getString("LAST_GROUP_SELECTED"));
      groupList.focusList();
      getDispatcher().fireComponentIndexEvent(backButton, ViewEvent.TYPE_MIDDLE);
    }
  });


  /**
   * Wired to the panel's next action. It writes the chosen group into the script step, remembers
   * it as LAST_GROUP_SELECTED for the next visit, then stops and advances.
   */
  private ActionListener groupListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent ev)
    {
      groupSelector.setGroup(groupList.getSelectedGroup());
      getFlow().getSessionStats().putString("LAST_GROUP_SELECTED", groupList.getSelectedGroup());
      getFlow().logMessage("MOUSE_CLICK");
      stop();
      advance();
    }
  };

}
