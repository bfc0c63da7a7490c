package ipas.command;

import app.ui.ActionButton;
import app.util.FileUtil;
import ipas.AppConstants;
import ipas.gui.BlinkingButton;
import ipas.stage.StagePanel;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.licensing.Director;
import ipas.core.StateListener;
import ipas.licensing.EventDispatcher;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;
import ipas.script.ScriptRunner;
import ipas.pad.SessionState;
import ipas.pad.SongLibrary;
import ipas.session.SongNavigator;
import ipas.ui.ImageViewer;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.regex.Matcher;

/**
 * Base class of the script commands. A command can show a row of navigation buttons that either advance the script
 * or jump to a label.
 */
public class CommandBase
{
  /**
   * Only STATE_RUNNING counts as active, so a stopped command can be started again.
   */
  static int STATE_IDLE = 0;
  static int STATE_RUNNING = 1;
  static int STATE_STOPPED = 2;

  private String name = "";
  private ScriptRunner context;
  private AnalyzerSession flow;
  private SessionState sessionState;
  private SongNavigator songNavigator;
  private int state = STATE_IDLE;
  private String label = "";
  private BlinkingButton[] buttons;
  private String sharedFilesDir;


  /**
   * Registers the command as a step with the script's director and adds a listener to the flow.
   * unregister() removes only the listener.
   */
  public CommandBase(TrackParams s, String type)
  {
    name = type;

    context = s.getOwner();
    flow = s.getNavigator();
    sessionState = context.getDisplayHost();
    songNavigator = context.getSettings();

    label = s.getLabel();
    buttons = createButtons(s);
    context.getDirector().addStep(this);

    String scriptPath = FileUtil.getParentPath(context.getPath());
    // The shared folder sits one level above the folder FileUtil.getParentPath gives for the
    // script. For example, "lessons/seriesA" gives "lessons/shared files/".
    sharedFilesDir = new File(scriptPath).getParent() + "/shared files/";
    loadSpdButtons(s);
    // The listener field is set by its initializer before this constructor body runs, so it is
    // never null here.
    flow.addListener(listener, "CmdBase");
  }


  /**
   * Builds the buttons from the "navBtns" option. Without that option the array is empty, so
   * start, stop and the visibility methods do nothing.
   */
  private BlinkingButton[] createButtons(TrackParams s)
  {
    String btnList = s.getString("navBtns", (String) null);
    int btnHeight = s.getInt("BtnSpace", 0);

    if (btnList == null)
    {
      return new BlinkingButton[0];
    }

    String[] buttonCaptions = TrackParams.splitNames(btnList);
    String[] buttonActions = TrackParams.splitValues(btnList);
    // The actions array is read by caption index, so splitValues must return at least as many
    // entries as splitNames.
    int n = buttonCaptions.length;
    BlinkingButton[] buttons = new BlinkingButton[n];

    for (int ix = 0; ix < n; ix++)
    {
      String action = buttonActions[ix];
      // A button with no action gets "~next~", which makes onButtonAction advance the script.
      if (action.length() == 0)
      {
        action = "~next~";
      }
      BlinkingButton btn = createNavButton(buttonCaptions[ix], action);
      // BtnSpace adds that many pixels to the button's preferred height.
      if (btnHeight != 0)
      {
        Dimension size = btn.getPreferredSize();
        size.height += btnHeight;
        btn.setPreferredSize(size);
      }
      buttons[ix] = btn;
    }

    return buttons;
  }


  private void loadSpdButtons(TrackParams s)
  {
    String btnList = s.getString("spdBtns", (String) null);

    if (btnList == null)
    {
      return;
    }
  }

  /**
   * Forwards every refresh to onNotify, which subclasses override.
   */
  private StateListener listener = new StateListener()
  {
    @Override
    public void handleRefresh(Command e)
    {
      onNotify(e.getContext());
    }
  };


  public void unregister()
  {
    flow.removeListener(listener);
  }


  /**
   * Mark the command as running and register its buttons with the dispatcher.
   */
  public synchronized void start()
  {
    // Returns early when already running, so the buttons are not registered with the dispatcher
    // twice.
    if (isActive())
    {
      return;
    }
    for (int ix = 0; ix < buttons.length; ix++)
    {
      getDispatcher().fireComponentIndexEvent(buttons[ix], ViewEvent.TYPE_MIDDLE);
    }
    state = CommandBase.STATE_RUNNING;
  }


  /**
   * Mark the command as stopped and unregister its buttons from the dispatcher.
   */
  public synchronized void stop()
  {
    // There is no guard here, so a second call fires the component events again. Overrides add
    // their own isActive check.
    state = CommandBase.STATE_STOPPED;
    for (int ix = 0; ix < buttons.length; ix++)
    {
      getDispatcher().fireComponentEvent(buttons[ix]);
    }
  }


  public void advance()
  {
    getContext().advance();
  }


  public boolean isActive()
  {
    if (state == CommandBase.STATE_RUNNING)
    {
      return true;
    }
    return false;
  }


  /**
   * Compare our class against a string, without case sensitivity.
   * 
   * @param key
   * @return True if our name is the same (ignoring case).
   */
  public boolean hasName(String key)
  {
    return name.equalsIgnoreCase(key);
  }


  /**
   * Compare our class against another instance of the same command.
   * 
   * @param other
   * @return True if our name is the same (ignoring case).
   */
  public boolean matches(CommandBase other)
  {
    // The name is the type string each subclass passes to the constructor, so any two instances of
    // one subclass match.
    return hasName(other.name);
  }


  /**
   * Return the class name.
   * 
   * @return Class name identifier.
   */
  public String getCommandName()
  {
    return name;
  }


  public ScriptRunner getSession()
  {
    return context;
  }


  public Director getContext()
  {
    return context.getDirector();
  }


  public StagePanel getView()
  {
    return context.getStagePanel();
  }


  public EventDispatcher getDispatcher()
  {
    return flow.getEventDispatcher();
  }


  public AnalyzerSession getFlow()
  {
    return flow;
  }


  public SessionState getLayout()
  {
    return sessionState;
  }


  public SongLibrary getSongLibrary()
  {
    return sessionState.getSongLibrary();
  }


  public SongNavigator getSongNavigator()
  {
    return songNavigator;
  }


  /**
   * Read the label option defined for the command.
   */
  public String getLabel()
  {
    return label;
  }


  /**
   * Returns the directory where files shared between scripts and commands are stored.
   */
  public String getSharedFilesDir()
  {
    return sharedFilesDir;
  }


  /**
   * Expand a relative file path into a full file path to a shared item.
   * 
   * @param key The relative path.
   * @return A path including the root shared path.
   */
  public String resolveSharedPath(String key)
  {
    // This is plain concatenation, so the key must be relative. For example, "img/a.png" gives
    // "lessons/shared files/img/a.png".
    return sharedFilesDir + key;
  }


  /**
   * Configuration hook extension point.
   * 
   * @param s
   */
  public void configure(TrackParams s)
  {
  }


  /**
   * Show or hide all buttons.
   * 
   * @param visibility
   */
  public void setButtonsVisible(boolean visibility)
  {
    for (int ix = 0; ix < buttons.length; ix++)
    {
      buttons[ix].setVisible(visibility);
    }
  }


  /**
   * Show or hide the buttons with the given name.
   * 
   * @param buttonName The name of a button.
   */
  public void setButtonVisible(String buttonName, boolean visibility)
  {
    for (int ix = 0; ix < buttons.length; ix++)
    {
      // Every button whose name matches, ignoring case, is changed, not just the first one.
      if (buttons[ix].getName().equalsIgnoreCase(buttonName))
      {
        buttons[ix].setVisible(visibility);
      }
    }
  }


  /**
   * Return a percentage-value as a number of horizontal pixels.
   * 
   * @param percentage
   */
  public int percentWidth(int percentage)
  {
    // Multiplying before dividing keeps integer precision, and the result is truncated. For
    // example, width 1024 at 33 percent gives 337.
    return getView().getWidth() * percentage / 100;
  }


  /**
   * Return a percentage-value as a number of vertical pixels.
   * 
   * @param percentage
   */
  public int percentHeight(int percentage)
  {
    return getView().getHeight() * percentage / 100;
  }


  /**
   * Update the screen information.
   */
  public void refresh()
  {
  }


  /**
   * A notification from the framework.
   */
  public void onNotify(SkinDecorator c)
  {
  }


  /**
   * Callback handler issued for any button clicked in the command panel. Override this to add functionality.
   * 
   * @param ev
   */
  public void onButtonAction(ActionEvent ev)
  {
    // Tags are checked in order: a ".png" suffix opens a viewer, "~next~" advances, and any other
    // non-empty tag not starting with "#" is a label. An empty tag or a "#" tag does nothing.
    String tag = ev.getActionCommand();

    if (tag.toLowerCase().endsWith(".png"))
    {
      new ImageViewer(getSession(), ev.getActionCommand()).setVisible(true);
    }
    else if (tag.compareToIgnoreCase("~next~") == 0)
    {
      getFlow().logMessage("MOUSE_CLICK");
      // Stops first, so the buttons are unregistered before the next step starts.
      stop();
      advance();
    }
    else if (!tag.startsWith("#") && tag.length() > 0)
    {
      // it's a label
      getFlow().logMessage("MOUSE_CLICK");
      this.stop();
      getContext().gotoLabel(tag);
    }
  }


  /**
   * Expand special tags in a string. The syntax is <em>&lt;&#64;key&gt;</em>.
   * 
   * <ul>
   * <li><dt>&lt;&#64;user&gt;</dt>
   * <dd>The login name</dd>
   * <li><dt>&lt;&#64;sn&gt;</dt>
   * <dd>The serial number</dd>
   * <li><dt>&lt;&#64;slash&gt;</dt>
   * <dd>A slash character</dd>
   * <li><dt>&lt;&#64;instrument&gt;</dt>
   * <dd>The instrument name</dd>
   * <li><dt>&lt;&#64;license&gt;</dt>
   * <dd>The license</dd>
   * <li><dt>&lt;&#64;copyright&gt;</dt>
   * <dd>Copyright notice</dd>
   * <li><dt>&lt;&#64;version&gt;</dt>
   * <dd>Running application's version string</dd>
   * <li><dt>&lt;&#64;application&gt;</dt>
   * <dd>The application URL from the settings</dd>
   * </ul>
   * 
   * @param t Text with tags
   */
  public String expandTags(String t)
  {
    if (t == null)
    {
      return null;
    }
    
    // Each recognized tag found is replaced everywhere it occurs. Unknown tags are left in place,
    // and the search resumes one character past the current tag.
    int parm = t.indexOf("<@");
    while (parm != -1)
    {
      if (parm != -1)
      {
        int endparm = t.indexOf('>', parm);
        if (endparm == -1)
        {
          // An opening "<@" with no closing ">" ends expansion, and the rest of the text is
          // returned unchanged.
          break;
        }
        // The cmd value is the exact spelling found in t, so the case-sensitive replaceAll still
        // matches it. The recognized tags contain no regex metacharacters.
        String cmd = t.substring(parm, endparm + 1);
        if (cmd.compareToIgnoreCase("<@user>") == 0)
        {
          String name = "";
          if (getSongNavigator().getSelectedSong() != null)
          {
            name = getSongNavigator().getSelectedSong().getUserName();
          }
          // quoteReplacement makes "$" and "\" in the user name appear literally.
          t = t.replaceAll(cmd, Matcher.quoteReplacement(name));
        }
        if (cmd.compareToIgnoreCase("<@sn>") == 0)
        {
          t = t.replaceAll(cmd, flow.getTestReporter().getSerialNumber());
        }
        if (cmd.compareToIgnoreCase("<@license>") == 0)
        {
          t = t.replaceAll(cmd, flow.getTestReporter().getLicenseText());
        }
     
        if (cmd.compareToIgnoreCase("<@copyright>") == 0)
        {
          t = t.replaceAll(cmd, AppConstants.copyrightNotice);
        }
        if (cmd.compareToIgnoreCase("<@instrument>") == 0)
        {
          String name = "";
          if (getSongNavigator().getSelectedSong() != null)
          {
            name = getSongNavigator().getSelectedSong().getSchool().getName();
          }
          t = t.replaceAll(cmd, Matcher.quoteReplacement(name));
        }
        if (cmd.compareToIgnoreCase("<@version>") == 0)
        {
          t = t.replaceAll(cmd, AppConstants.versionName);
        }
        if (cmd.compareToIgnoreCase("<@application>") == 0)
        {
          t = t.replaceAll(cmd, getFlow().getSettingsStore().getHelpUrl());
        }
        if (cmd.compareToIgnoreCase("<@slash>") == 0)
        {
          t = t.replaceAll(cmd, "/");
        }
      }

      parm = t.indexOf("<@", parm + 1);
    }
    return t;
  }


  /**
   * A null url becomes "", so the action command is never null and a click on this button does
   * nothing in onButtonAction.
   */
  public ActionButton createButton(String caption, String url)
  {
    ActionButton result = new ActionButton(caption);
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        CommandBase.this.onButtonAction(ev);
      }
    });
    if (url == null)
    {
      url = "";
    }
    result.setActionCommand(url);

    return result;
  }


  /**
   * Construct a navigation button. A caption starting with "*" makes a blinking button.
   * 
   * @param caption
   * @param url
   */
  public BlinkingButton createNavButton(String caption, String url)
  {
    // A leading "*" is stripped and makes the button blink. For example, "*Next" shows "Next".
    boolean liveBtn = caption.startsWith("*");

    if (liveBtn)
    {
      caption = caption.substring(1);
    }

    BlinkingButton result = new BlinkingButton(caption, getFlow());
    result.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        CommandBase.this.onButtonAction(ev);
      }
    });
    if (url == null)
    {
      url = "";
    }
    result.setBorderPainted(false);
    result.setMnemonic(' ');
    result.setActionCommand(url);
    result.setBlinking(liveBtn);

    return result;
  }
}
