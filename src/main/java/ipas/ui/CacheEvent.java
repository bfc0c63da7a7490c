package ipas.ui;

import ipas.command.TrackParams;

/**
 * A timed event of a QUES timer: QUES=<text>/Time=<milliseconds from the start>/
 */
public class CacheEvent {
  public ScriptTimer owner;
  public long time;
  public String text;

  public CacheEvent(ScriptTimer owner, TrackParams params) {
    this.owner = owner;
    time = params.getInt("Time", 0);
    text = params.getSub();
  }

  public CacheEvent(CacheEvent source) {
    owner = source.owner;
    time = source.time;
    text = source.text;
  }
}
