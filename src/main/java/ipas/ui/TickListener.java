/*
 * Callback that receives each timed event that ScriptTimer dispatches.
 */
package ipas.ui;

public interface TickListener  {
  public void onTick (CacheEvent event);
}
