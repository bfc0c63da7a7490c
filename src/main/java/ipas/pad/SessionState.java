package ipas.pad;

import app.audio.ConfigOverride;
import ipas.licensing.AnalyzerSession;

/**
 * A collection of service objects, local to iPAS: the song library,
 * the dance pad and the step codes.
 */
public class SessionState {

  private SongLibrary songLibrary;
  private PadController pad;
  private StepCodes codes;

  /**
   * Must run before any getter; songLibrary, pad and codes stay null until then.
   */
  public void initialize(AnalyzerSession session) {
    songLibrary = new SongLibrary(session);
    pad = new PadController();
    codes = new StepCodes();
  }
  public SongLibrary getSongLibrary() {
    return songLibrary;
  }
  public ConfigOverride getSelectedSong() {
    return songLibrary.getSelectedSong();
  }
  public PadController getPad() {
    return pad;
  }
  /**
   * Searches for the device on the first call, and again after each reconnect.
   */
  public boolean isPadConnected() {
    return pad.isConnected();
  }
  public StepCodes getCodes() {
    return codes;
  }
}
