package ipas.script;

/**
 * Receives the events of a script run, a profile selection or an instrument selection.
 */
public class ScriptListener {
  public void onEvent(ScriptEvent event) {
  }

  public void onMessage(ScriptEvent event) {
  }

  public void onCommand(ScriptEvent event) {
  }

  public void onAbort(ScriptEvent event) {
  }
}
