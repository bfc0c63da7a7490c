package ipas.script;

import ipas.TheaterFrame;
import ipas.command.*;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.Director;
import ipas.pad.SessionState;
import ipas.plugins.AccountSetupStep;
import ipas.plugins.ActivationPlugIn;
import ipas.plugins.DrillStep;
import ipas.plugins.ImportDrillStep;
import ipas.plugins.LeaderBoardPlugIn;
import ipas.plugins.LeaderBoardStep;
import ipas.plugins.PadTestStep;
import ipas.plugins.PrintThumbsStep;
import ipas.plugins.UpdateStep;
import ipas.session.SongNavigator;
import ipas.stage.StagePanel;
import ipas.ui.ScoreText;
import ipas.ui.ScriptFile;
import ipas.vbook.BookViewerStep;
import ipas.vbook.MediaManager;
import ipas.vbook.MediaManager2;
import ipas.vbook.ProductPicker;
import ipas.vbook.ShutdownStep;
import ipas.vbook.SignInModule;
import ipas.vbook.VBookSetupTask;
import ipas.vbook.WelcomeStep;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

/**
 * Runs a lesson script: makes one command per script line from its keyword, hands the lines that follow a command
 * under its keyword (and without a label) to its configure method, and runs the commands through a Director.
 */
public class ScriptRunner {

  // keyword -> command class
  private static Object[][] COMMANDS = {
    {Backdrop.BACKDROP_TAG, Backdrop.class}, {BranchStep.KEYWORD, BranchStep.class},
    {Email.EMAIL_TAG, Email.class}, {ExitStep.KEYWORD, ExitStep.class}, {GosubStep.KEYWORD, GosubStep.class},
    {GotoTrack.TYPE_NAME, GotoTrack.class}, {GroupPickCommand.GROUP_TYPE, GroupPickCommand.class},
    {HtmlPage.HTMLPAGE_TAG, HtmlPage.class}, {IfCommand.IF_TYPE, IfCommand.class},
    {ImageView2.IMAGE_TAG, ImageView2.class}, {InfoPageStep.KEYWORD, InfoPageStep.class},
    {LogoStep.KEYWORD, LogoStep.class}, {Logon.LOGON_TAG, Logon.class}, {MidiFile.MIDI_TAG, MidiFile.class},
    {MidiPlayStep.PLAY_TAG, MidiPlayStep.class}, {OpenUrlTrack.TYPE_NAME, OpenUrlTrack.class},
    {PickScriptTrack.TYPE_NAME, PickScriptTrack.class}, {PlaylistCommand.PLAYLIST_TYPE, PlaylistCommand.class},
    {PreferencesStep.KEYWORD, PreferencesStep.class}, {PrintStep.KEYWORD, PrintStep.class},
    {QuesStep.KEYWORD, QuesStep.class}, {QuestionSetTrack.TYPE_NAME, QuestionSetTrack.class},
    {QuestionStep.KEYWORD, QuestionStep.class}, {Register.REGISTER_TAG, Register.class},
    {ReturnStep.KEYWORD, ReturnStep.class}, {SaveTrack.TYPE_NAME, SaveTrack.class},
    {ScriptStep.SCRIPT_TAG, ScriptStep.class}, {SequencerTrack.TYPE_NAME, SequencerTrack.class},
    {SeriesPickCommand.SERIES_TYPE, SeriesPickCommand.class}, {SetVarTrack.TYPE_NAME, SetVarTrack.class},
    {SkinTrack.TYPE_NAME, SkinTrack.class}, {SlopeTrack.TYPE_NAME, SlopeTrack.class},
    {SpeakerStep.KEYWORD, SpeakerStep.class}, {Stage.STAGE_TAG, Stage.class}, {StopTrack.TYPE_NAME, StopTrack.class},
    {TempoTrack.TYPE_NAME, TempoTrack.class}, {TextStep.KEYWORD, TextStep.class},
    {TimerCommand.TIMER_TYPE, TimerCommand.class}, {TitleStep.KEYWORD, TitleStep.class},
    {ToleranceStep.KEYWORD, ToleranceStep.class}, {TuneTrack.TYPE_NAME, TuneTrack.class},
    {UtilitiesTrack.TYPE_NAME, UtilitiesTrack.class}, {WeightStep.KEYWORD, WeightStep.class},
    {AccountSetupStep.ACTIVITY_NAME, AccountSetupStep.class},
    {ActivationPlugIn.ACTIVATION_PLUGIN_ID, ActivationPlugIn.class}, {DrillStep.ACTIVITY_NAME, DrillStep.class},
    {ImportDrillStep.ACTIVITY_NAME, ImportDrillStep.class}, {LeaderBoardPlugIn.LEADER_BOARD_ID, LeaderBoardPlugIn.class},
    {LeaderBoardStep.ACTIVITY_NAME, LeaderBoardStep.class}, {PadTestStep.ACTIVITY_NAME, PadTestStep.class},
    {PrintThumbsStep.ACTIVITY_NAME, PrintThumbsStep.class},
    {ipas.e.certificate.DrillPrintStep.BOOK_NAME, ipas.e.certificate.DrillPrintStep.class}, {ipas.e.certificate.DrillPrintStep.COORDS_NAME, ipas.e.certificate.DrillPrintStep.class},
    {ipas.plugins.StartupStep.ACTIVITY_NAME, ipas.plugins.StartupStep.class},
    {UpdateStep.ACTIVITY_NAME, UpdateStep.class},
    {ipas.calibration.MicTestStep.KEYWORD, ipas.calibration.MicTestStep.class},
    {ipas.vbook.StartupStep.startupId, ipas.vbook.StartupStep.class}, {WelcomeStep.welcomeId, WelcomeStep.class},
    {SignInModule.moduleId, SignInModule.class}, {VBookSetupTask.setupName, VBookSetupTask.class},
    {ProductPicker.PICKER_ID, ProductPicker.class}, {BookViewerStep.viewerId, BookViewerStep.class},
    {MediaManager.MEDIA_MANAGER_ID, MediaManager.class}, {MediaManager2.MANAGER_NAME, MediaManager2.class},
    {ShutdownStep.shutdownId, ShutdownStep.class}
  };

  private TheaterFrame frame;
  private AnalyzerSession context;
  private SongNavigator settings;
  private SessionState displayHost;
  private Director stageManager;
  private StagePanel stageEvents;
  private ScoreText startMenu = new ScoreText();
  private ScriptFile script = null;
  private ScriptStep header = null;
  private Vector listeners = new Vector();
  private long startTime = 0;
  private boolean ended = false;

  public ScriptRunner(TheaterFrame frame, AnalyzerSession context, SongNavigator settings, SessionState displayHost) {
    this.frame = frame;
    this.context = context;
    this.settings = settings;
    this.displayHost = displayHost;
    stageManager = new Director(this);
    stageEvents = new StagePanel(stageManager, context);
  }

  /**
   * Makes the commands of a script, one per line; a line under the keyword of the command before it (and without
   * a label) is handed to that command's configure method.
   */
  public void loadScript(ScriptFile file) throws Exception {
    script = file;
    CommandBase last = null;
    for (String line = file.firstLine(); line != null && !ended; line = file.nextLine()) {
      TrackParams params = new TrackParams(this, line);
      if (line.trim().length() == 0 || params.isNamed("COPYRIGHT") || params.isNamed("CONT")) continue;
      if (params.isInvalid()) {
        abortScript("Invalid script line:" + line);
        return;
      }
      if (last != null && params.getLabel().length() == 0 && params.appliesTo(last) && takesLines(last)) {
        last.configure(params);
        continue;
      }
      Class type = findCommand(params.getId());
      if (type == null) {
        abortScript("Unknown script command:" + line);
        return;
      }
      try {
        last = (CommandBase) type.getConstructor(TrackParams.class).newInstance(params);
      }
      catch (InvocationTargetException e) {
        if (e.getCause() instanceof Error) throw (Error) e.getCause();
        throw (Exception) e.getCause();
      }
      if (header == null && last instanceof ScriptStep) header = (ScriptStep) last;
    }
  }

  private static Class findCommand(String keyword) {
    for (int i = 0; i < COMMANDS.length; i++)
      if (((String) COMMANDS[i][0]).equalsIgnoreCase(keyword.trim()))
        return (Class) COMMANDS[i][1];
    return null;
  }

  private static boolean takesLines(CommandBase cmd) {
    try {
      return cmd.getClass().getMethod("configure", TrackParams.class).getDeclaringClass() != CommandBase.class;
    }
    catch (NoSuchMethodException e) {
      return false;
    }
  }

  /** Shows the stage and starts the first command. */
  public void start() {
    if (ended) return;
    startTime = System.currentTimeMillis();
    context.getEventDispatcher().showStage(stageEvents);
    stageManager.reset();
  }

  /** Ends the run; the listeners' onCommand gets the EXIT step (null when the script ran out). */
  public void endScript(ExitStep exit) {
    if (ended) return;
    ended = true;
    stageManager.stop();
    fire(ScriptEvent.forRunner(this, exit, null), false);
  }

  /** Stops the run on an error; the listeners' onAbort gets the message. */
  public void abortScript(String message) {
    logMessage(message);
    if (ended) return;
    ended = true;
    stageManager.stop();
    fire(ScriptEvent.forRunner(this, null, message), true);
  }

  private void fire(ScriptEvent event, boolean abort) {
    Vector targets = (Vector) listeners.clone();
    for (int i = 0; i < targets.size(); i++) {
      ScriptListener l = (ScriptListener) targets.elementAt(i);
      if (abort) l.onAbort(event);
      else l.onCommand(event);
    }
  }

  public void addScriptListener(ScriptListener listener) {
    listeners.addElement(listener);
  }

  public void removeScriptListener(ScriptListener listener) {
    listeners.removeElement(listener);
  }

  public void logMessage(String message) {
    System.out.println("Script " + getPath() + ": " + message);
  }

  /** Shows an error to the user; the script goes on. */
  public void showError(String message) {
    logMessage(message);
    context.getDialogManager().showMessage("iPAS Error", message);
  }

  /** Whether a plug-in package is installed with the program. */
  public static boolean hasPackage(String name) {
    return ScriptRunner.class.getClassLoader().getResource(name.replace('.', '/')) != null;
  }

  public long getElapsedTime() {
    return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
  }

  /** The path of the script file. */
  public String getPath() {
    return script == null ? "" : script.getPath();
  }

  /** The SCRIPT line of the script (its name and ID), or null. */
  public ScriptStep getHeader() {
    return header;
  }

  public ScoreText getStartMenu() {
    return startMenu;
  }

  public Director getDirector() {
    return stageManager;
  }

  public StagePanel getStagePanel() {
    return stageEvents;
  }

  public AnalyzerSession getContext() {
    return context;
  }

  public SongNavigator getSettings() {
    return settings;
  }

  public SessionState getDisplayHost() {
    return displayHost;
  }

  public TheaterFrame getFrame() {
    return frame;
  }
}
