package ipas.ui;

import java.awt.Component;
import java.util.Vector;

import javax.sound.midi.Track;

import app.util.IniFile;
import ipas.pad.StepStats;
import ipas.session.StudentProfile;

/**
 * A performance to grade: the notes of the score track, the pitch bends
 * played against them, and the results of the grading.
 */
public class NoteStateSource {
  public static int MODE_TEMPO = 1;
  public static int INDENTED = 1;
  public static int PERSPECTIVE_VIEW = 1;

  public int activeCount = 0;
  public double ratio = 0, ratioB = 0, overlap = 0;
  public int direction = 0;
  public int output = 0;
  public float strength = 1.0f;
  public int tempo = 0;
  public int mode = 0;
  public int minutes = 0;
  public NoteStateSource sequencer = null;  // a performance already graded
  public double range = 0;                  // pitch tolerance of the grading
  public boolean animated = true;
  public int style = 0;
  public double ratioA = 0;                 // drill simulator score parts
  public boolean competed = false;
  public int source = 0;
  public String sessionId, drillId;         // the script run a drill score belongs to
  public StepStats tally = null;            // quiz answers, when the result is a quiz's

  private Track noteTrack, bendTrack;
  private Vector notes = new Vector();
  private int weightA, weightB, attackMs, releaseMs;
  private int[] curveIn, curveOut;
  private Component view = null;

  public NoteStateSource() {
  }

  public NoteStateSource( Track noteTrack, Track bendTrack ) {
    this.noteTrack = noteTrack;
    this.bendTrack = bendTrack;
  }

  public Track getNoteTrack() {
    return noteTrack;
  }

  public Track getBendTrack() {
    return bendTrack;
  }

  public void addNote( NoteEvent note ) {
    notes.addElement(note);
  }

  public int getNoteCount() {
    return notes.size();
  }

  public NoteEvent noteAt( int index ) {
    return (NoteEvent) notes.elementAt(index);
  }

  public NoteEvent noteAtTick( long tick ) {
    for (int i = 0; i < notes.size(); i++) {
      if (noteAt(i).containsTick(tick)) {
        return noteAt(i);
      }
    }
    return null;
  }

  /**
   * Reads the assessment file of a recorded performance: section [Assessment], keys Name, Instrument, Lesson,
   * Grade, Recorded (ms), Tempo (speed), Messages (';' separated).
   */
  public static RecorderEvent fromFile( String path ) {
    IniFile file = new IniFile(path);
    StudentProfile student = new StudentProfile(null, file.getValue("Assessment", "Name", ""), "", "",
        file.getValue("Assessment", "Instrument", ""));
    return new RecorderEvent(student, file.getValue("Assessment", "Lesson", ""),
        file.getInt("Assessment", "Grade", 0), file.getLong("Assessment", "Recorded", 0),
        file.getFloat("Assessment", "Tempo", 1.0f), file.getStringArray("Assessment", "Messages"));
  }

  public int getOutput() {
    return output;
  }

  public void setWeights( int first, int second ) {
    weightB = first;
    weightA = second;
  }

  public void setCurves( int[] in, int[] out ) {
    curveIn = in;
    curveOut = out;
  }

  public void setTimes( int attack, int release, double threshold ) {
    attackMs = attack;
    releaseMs = release;
    range = threshold;
    if (view != null) view.repaint();
  }

  /** A view repainted when the grading is done. */
  public void attachListener( Component view ) {
    this.view = view;
  }

  /** The result as text lines: notes played, timing, pitch. */
  public String[] getLines() {
    String pitch = direction < 0 ? "flat" : direction > 0 ? "sharp" : "centered";
    return new String[] {"Notes played: " + Math.round(ratio * 100) + "%",
        "Timing: " + Math.round(overlap * 100) + "%", "Pitch: " + pitch};
  }
}
