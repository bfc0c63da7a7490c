/*
 * Lists the lesson series folders that suit the logged-in user's instrument, lets the user pick
 * one, and writes the series, title and caption into the linked script step before advancing.
 * Starting scans the lessons directory through a filter that reads each folder's series.ini. If
 * nothing is found it reports this and goes to the Fail label or advances. A stored script value
 * or a single series can be picked without showing the panel. Otherwise the panel is shown, and a
 * one-shot timer restores the last series chosen in this session.
 */
package ipas.command;

import app.audio.ConfigOverride;
import app.util.IniFile;
import ipas.gui.BlinkingButton;
import ipas.gui.LessonSelectPanel;
import ipas.licensing.ViewEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.Timer;

/**
 * Lets the user choose a lesson series.
 */
public class SeriesPickCommand extends CommandBase
{

  public static String SERIES_TYPE = "PICKSERIES";

  private ScriptStep seriesSelector;
  private LessonSelectPanel seriesList = null;
  private String failLabel;
  private BlinkingButton backButton = null;
  /**
   * Set by the mere presence of the UseScriptValue option; its value is not read.
   */
  private boolean useScriptValue;


  public SeriesPickCommand(TrackParams s)
  {
    super(s, SeriesPickCommand.SERIES_TYPE);

    seriesSelector = (ScriptStep) getContext().findStep(s.getSub());
    failLabel = s.getString("Fail", (String) null);
    useScriptValue = s.hasOption("UseScriptValue");

    String btnSpec = s.getString("BackBtn", (String) null);
    if (btnSpec != null)
    {
      String[] captions = TrackParams.splitNames(btnSpec);
      String[] actions = TrackParams.splitValues(btnSpec);
      backButton = createNavButton(captions[0], actions[0]);
    }
  }


  /**
   * Decide whether the series at the path fits the instrument of the logged-in user, using the filter in its series.ini.
   */
  private boolean isSeriesAvailable(String path)
  {
    // Every series counts as available when no song is selected, when the song has no school, or
    // when series.ini has an empty Filter.
    if (getSongNavigator().getSelectedSong() == null)
    {
      return true;
    }
    ConfigOverride listener = getSongNavigator().getSelectedSong().getSchool();
    if (listener == null)
    {
      return true;
    }
    IniFile ini = new IniFile(path + "/series.ini");
    String[] filter = ini.getStringArray("Settings", "Filter");
    if (filter.length == 0)
    {
      return true;
    }

    for (int ix = 0; ix < filter.length; ix++)
    {
      // A series is kept when any Filter entry equals the school's name ignoring case; with
      // entries "Trumpet" and "Horn", a school named "horn" matches.
      if (filter[ix].compareToIgnoreCase(listener.getName()) == 0)
      {
        return true;
      }
    }
    return false;
  }


  private String[] listSeries(String lessonDir)
  {
    File filePath = new File(lessonDir);
    return filePath.list(new FilenameFilter()
    {
      @Override
      public boolean accept(File dir, String fileName)
      {
        // Only subdirectories are candidates, the "shared files" folder is skipped in any letter
        // case, and each remaining folder must pass the instrument filter.
        if (fileName.compareToIgnoreCase("shared files") == 0)
        {
          return false;
        }
        File file = new File(dir, fileName);
        if (file.isDirectory())
        {
          return isSeriesAvailable(file.getPath());
        }
        return false;
      }
    });
  }


  /**
   * Construct a list of series under our library path, ignoring the shared files folder, and list them to the user.
   */
  @Override
  public synchronized void start()
  {
    if (isActive())
    {
      return;
    }
    super.start();

    String lessonDir = getFlow().getPathConfig().getLessonsDir();
    String[] lessonNames = listSeries(lessonDir);

    // File.list returns null when the lessons path is not a readable directory, which is reported
    // as no lessons installed at all.
    if (lessonNames == null)
    {
      getFlow().broadcastText("There are no lessons installed in the program.\n Path: " + getFlow().getPathConfig().getLessonsDir());
      stop();
      if (failLabel != null)
      {
        getContext().gotoLabel(failLabel);
      }
      else
      {
        advance();
      }
      return;
    }
    // An empty array means folders may exist but none passed the instrument filter, hence the
    // instrument-specific message.
    if (lessonNames.length == 0)
    {
      getFlow().broadcastText("There are no lessons installed for the instrument you have logged in with.");
      stop();
      if (failLabel != null)
      {
        getContext().gotoLabel(failLabel);
      }
      else
      {
        advance();
      }
      return;
    }
    seriesList = new LessonSelectPanel(getFlow());
    seriesList.setLessons(lessonNames);
    seriesList.addNextListener(seriesListener);

    // Reuses the series already stored on the script step and confirms it without showing the
    // panel. When the running step is a group picker, it jumps to the back button's label instead,
    // if there is one.
    if (useScriptValue)
    {
      if (!getContext().getRunningStep().hasName(GroupPickCommand.GROUP_TYPE))
      {
        seriesList.selectLesson(seriesSelector.getSeries());
        seriesList.clickNext();
      }
      else if (backButton != null)
      {
        stop();
        getContext().gotoLabel(backButton.getActionCommand());
      }
      return;
    }

    // A single series is confirmed automatically. When the running step is a group picker, it
    // jumps back instead, mirroring the group picker's single-group rule.
    if (lessonNames.length == 1)
    {
      if (!getContext().getRunningStep().hasName(GroupPickCommand.GROUP_TYPE))
      {
        seriesList.selectLesson(null);
        seriesList.clickNext();
      }
      else if (backButton != null)
      {
        stop();
        getContext().gotoLabel(backButton.getActionCommand());
      }
      return;
    }

    getView().revealStage();
    seriesList.applyTheme(getFlow().getSkinDecorator());
    getView().addContent(seriesList);
    // Fires once after 200 ms so that restoring LAST_SERIES_SELECTED and moving focus act on the
    // displayed list.
    delayTimer.setRepeats(false);
    delayTimer.start();
  }



  /** Remove the series panel from the view. */
  @Override
  public synchronized void stop()
  {
    if (!isActive())
    {
      return;
    }
    // seriesList is cleared here after the panel is removed; the guard above makes a repeated stop
    // do nothing.
    getDispatcher().fireComponentEvent(backButton);
    getView().removeContent(seriesList);
    seriesList = null;
    super.stop();
  }


  // Selects the last chosen series once the panel is shown.
  private Timer delayTimer = new Timer(200, new ActionListener()
  {
    public void actionPerformed(ActionEvent ev)
    {
      seriesList.selectLesson(getFlow().getSessionStats().getString("LAST_SERIES_SELECTED"));
      seriesList.requestListFocus();
      getDispatcher().fireComponentIndexEvent(backButton, ViewEvent.TYPE_MIDDLE);
    }
  });


  /**
   * Wired to the panel's next action. It copies the chosen series and the panel's group and script
   * headings into the script step, remembers the series for the next visit, then stops and
   * advances.
   */
  private ActionListener seriesListener = new ActionListener()
  {
    public void actionPerformed(ActionEvent ev)
    {
      seriesSelector.setSeries(seriesList.getSelectedLesson());
      seriesSelector.setTitle(seriesList.getGroupHeading());
      seriesSelector.setCaption(seriesList.getScriptHeading());
      getFlow().getSessionStats().putString("LAST_SERIES_SELECTED", seriesList.getSelectedLesson());
      getFlow().logMessage("MOUSE_CLICK");
      stop();
      advance();
    }
  };

}
