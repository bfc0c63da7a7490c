package ipas.script;

import ipas.command.ExitStep;
import ipas.pad.SongLibrary;
import ipas.session.SongNavigator;

/**
 * An event of a script run (exit, abort), of the profile selection or of the instrument selection.
 */
public class ScriptEvent {
  private ScriptRunner runner;
  private ExitStep script;
  private String message;
  private SongLibrary frame;
  private SongNavigator event;

  private ScriptEvent() {
  }

  public static ScriptEvent forFrame(SongLibrary library) {
    ScriptEvent e = new ScriptEvent();
    e.frame = library;
    return e;
  }

  public static ScriptEvent forEvent(SongNavigator navigator) {
    ScriptEvent e = new ScriptEvent();
    e.event = navigator;
    return e;
  }

  public static ScriptEvent forRunner(ScriptRunner runner, ExitStep exit, String message) {
    ScriptEvent e = new ScriptEvent();
    e.runner = runner;
    e.script = exit;
    e.message = message;
    return e;
  }

  public SongLibrary getFrame() {
    return frame;
  }

  public SongNavigator getEvent() {
    return event;
  }

  public ScriptRunner getRunner() {
    return runner;
  }

  public ExitStep getScript() {
    return script;
  }

  public String getMessage() {
    return message;
  }
}
